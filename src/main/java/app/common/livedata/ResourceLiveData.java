package app.common.livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * The live data that results and one-off events (log-in results, toggles, prompts) are posted to.
 */
public class ResourceLiveData<T> extends MutableLiveData<T> {
}
