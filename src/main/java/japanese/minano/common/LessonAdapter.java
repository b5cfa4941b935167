/*
 * Shows the lesson names as rows built from the platform's simple_list_item_activated_1 layout,
 * whose row background follows the activated state.
 */
package japanese.minano.common;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The drawers' list of lesson names. The list is shared with the caller, which refills it and
 * then calls notifyDataSetChanged.
 */
public class LessonAdapter extends ArrayAdapter<String> {

    public LessonAdapter(Context context, List<String> lessonNames) {
        super(context, android.R.layout.simple_list_item_activated_1, lessonNames);
    }
}
