/*
 * Adds to BaseView one call that lists help articles nested in HelpTopic.
 */
package com.galnodor.ui.ridehelp;

import com.galnodor.ui.base.BaseView;
import androidx.annotation.NonNull;

import com.galnodor.models.HelpTopic;

import java.util.List;

public interface RideHelpView extends BaseView {

    void showHelpTopics(@NonNull List<HelpTopic.HelpArticle> topics);
}
