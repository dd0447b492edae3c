package norletra.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import norletra.core.R;

/**
 * 描述：加载中的对话框，中间一张加载图片
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.custom_progress_dialog);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * The loading image, so that callers can dismiss the dialog by tapping it.
     */
    public ImageView getImageClick() {
        return (ImageView) findViewById(R.id.loadingImageView);
    }
}
