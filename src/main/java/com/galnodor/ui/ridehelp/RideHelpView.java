package com.galnodor.ui.ridehelp;

import base.BaseView;
import nullability.NonNull2;

import com.galnodor.models.HelpTopic;

import java.util.List;

public interface RideHelpView extends BaseView {

    /**
     * Takes HelpTopic.HelpArticle items; the list must not be null.
     */
    void showHelpTopics(@NonNull2 List<HelpTopic.HelpArticle> topics);
}
