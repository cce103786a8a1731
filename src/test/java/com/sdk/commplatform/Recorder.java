package com.sdk.commplatform;

import java.util.ArrayList;
import java.util.List;

/**
 * A callback that writes down each code and value it is given.
 */
public class Recorder<T> extends CallbackListener<T> {

    public final List<String> results;

    /**
     * Several recorders may share one list, so their entries stay in call order.
     */
    public Recorder(List<String> results) {
        this.results = results;
    }

    public Recorder() {
        this(new ArrayList<String>());
    }

    @Override
    public void callback(int result, T data) {
        results.add(result + " " + data);
    }
}
