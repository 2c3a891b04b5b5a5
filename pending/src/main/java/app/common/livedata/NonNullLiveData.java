package app.common.livedata;

import w.q.q;

public final class NonNullLiveData<T> extends q<T> {

    public NonNullLiveData(T defaultValue) {
        super(defaultValue);
    }

    @Override
    public T getValue() {
        // Reading a null throws, so getValue never returns null.
        final T value = super.getValue();
        if (value == null) {
            throw new IllegalArgumentException("Empty value");
        } else {
            return value;
        }
    }
}
