// Stand-in for Minecraft's CyclingButtonWidget (class_5676); Minecraft is a host that no registry serves here.
package net.minecraft;

import java.util.List;

/** A button that steps through its values on each click and reports the new value. */
public class class_5676<T> extends class_4264 {
    private final class_2561 optionText;
    private final List<T> values;
    private final class_5679<T> callback;
    private T value;

    private class_5676(int x, int y, int width, int height, class_2561 optionText, List<T> values, T value, class_5679<T> callback) {
        super(x, y, width, height, optionText);
        this.optionText = optionText;
        this.values = values;
        this.callback = callback;
        method_32605(value);
    }

    public static class_5677<Boolean> method_32614() {
        return new class_5677<>(List.of(Boolean.TRUE, Boolean.FALSE));
    }

    public void method_32605(T value) {
        this.value = value;
        String shown = value instanceof Boolean on ? (on ? "ON" : "OFF") : String.valueOf(value);
        method_25355(class_2561.method_43470(optionText.getString() + ": " + shown));
    }

    @Override
    public void method_25306() {
        // Always steps forward and wraps from the last value to the first (TRUE, FALSE, TRUE). In
        // the game, a click with Shift held steps backward.
        method_32605(values.get((values.indexOf(value) + 1) % values.size()));
        callback.onValueChange(this, value);
    }

    @FunctionalInterface
    public interface class_5679<T> {
        void onValueChange(class_5676<T> button, T value);
    }

    public static class class_5677<T> {
        private final List<T> values;
        private T initial;

        private class_5677(List<T> values) {
            this.values = values;
            this.initial = values.get(0);
        }

        public class_5677<T> method_32619(T initial) {
            this.initial = initial;
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 optionText, class_5679<T> callback) {
            return new class_5676<>(x, y, width, height, optionText, values, initial, callback);
        }
    }
}
