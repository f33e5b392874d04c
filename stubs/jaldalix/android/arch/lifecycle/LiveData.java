/*
 * Stand-in for the relocated copy of the Android architecture components' LiveData (the host
 * framework bundles it under this package): a value holder that tells its observers of each new
 * value; postValue hands the value to the main thread first.
 */
package jaldalix.android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveData<T> {

    private final List<Observer<? super T>> observers = new CopyOnWriteArrayList<>();
    private volatile boolean hasValue;
    private volatile T value;

    /** The observer gets the current value at once if there is one, then every later value. */
    public void observeForever(Observer<? super T> observer) {
        observers.add(observer);
        if (hasValue) {
            observer.onChanged(value);
        }
    }

    public void postValue(T newValue) {
        new Handler(Looper.getMainLooper()).post(() -> setValue(newValue));
    }

    public void setValue(T newValue) {
        value = newValue;
        hasValue = true;
        for (Observer<? super T> observer : observers) {
            observer.onChanged(newValue);
        }
    }

    public T getValue() {
        return value;
    }
}
