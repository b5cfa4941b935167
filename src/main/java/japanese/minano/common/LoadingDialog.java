/*
 * A progress dialog with no title bar and a custom layout that the user cannot dismiss by touching
 * outside or pressing Back. The code that shows it must therefore also dismiss it.
 */
package japanese.minano.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import japanese.minano.vocabulary.study.R;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.progress_dialog_layout);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
    }

}
