/*
 * Wraps one ParamLoader.load call on a stored context and params map as a Callable, so it can run
 * on an executor.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Callable;

public final class ParamsCallable implements Callable {

    public final Context context;

    public final HashMap params;

    public ParamsCallable(ParamLoader paramLoader, Context context, HashMap params) {
        this.context = context;
        this.params = params;
    }

    @Override
    public final Object call() {
        return ParamLoader.load(this.context, this.params);
    }
}
