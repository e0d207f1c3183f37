// Stand-in for the Pangle ad SDK's dislike information of an ad: the reasons offered when the user closes it.
package com.bytedance.sdk.openadsdk;

import java.util.Collections;
import java.util.List;

public class DislikeInfo {
    private final List<FilterWord> filterWords;

    public DislikeInfo(List<FilterWord> filterWords) {
        this.filterWords = filterWords == null ? Collections.<FilterWord>emptyList() : filterWords;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }
}
