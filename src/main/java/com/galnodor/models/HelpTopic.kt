/*
 * Groups help articles, each known only by its title string resource.
 */
package com.galnodor.models

import androidx.annotation.StringRes

/** Help subjects; each article is listed by its title. */
class HelpTopic {
    class HelpArticle(@StringRes val titleRes: Int)
}
