/*
 * Test listener for removeTracks. filter lets through only the id given to the constructor, and
 * the two public lists collect, in call order, the ids reported deleted or failed.
 */
package com.sonyericsson.mediaproxy.content;

import java.util.ArrayList;
import java.util.List;

/** Lets one track be removed and records what each wrapper reports. */
public class RecordingRemoveListener implements ContentResolverWrapper.RemoveListener {

    public final List<Integer> deleted = new ArrayList<>();
    public final List<Integer> failed = new ArrayList<>();
    private final int mAllowed;

    public RecordingRemoveListener(int allowed) {
        mAllowed = allowed;
    }

    @Override
    public boolean filter(int id) {
        return id == mAllowed;
    }

    @Override
    public void onDeleted(int id) {
        deleted.add(id);
    }

    @Override
    public void onFailed(int id) {
        failed.add(id);
    }
}
