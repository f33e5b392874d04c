/*
 * Stand-in for the relocated copy of the Android architecture components' LiveData observer.
 */
package jaldalix.android.arch.lifecycle;

public interface Observer<T> {

    void onChanged(T t);
}
