/*
 * MutableLiveData started with an initial value whose getValue throws IllegalArgumentException
 * rather than returning null, for example after setValue(null).
 */
package app.common.livedata;

import androidx.lifecycle.MutableLiveData;

public final class NonNullLiveData<T> extends MutableLiveData<T> {

    public NonNullLiveData(T defaultValue) {
        super(defaultValue);
    }

    @Override
    @androidx.annotation.NonNull
    public T getValue() {
        final T value = super.getValue();
        if (value == null) {
            throw new IllegalArgumentException("Empty value");
        } else {
            return value;
        }
    }
}
