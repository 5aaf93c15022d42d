/*
 * Opens fixed legal pages inside the app's web activity: the user agreement, the privacy policy
 * and the ICP record. Each method builds an explicit Intent for JdxWebActivity. It adds extras
 * from WebActivity.Companion.createBundle, which takes a title and a URL, then starts the activity
 * from the caller's context.
 */
package app.check.util;

import android.content.Context;
import android.content.Intent;

import com.qualador.jdxzs.common.ui.JdxWebActivity;
import com.qualador.pjt.basewebview.WebActivity;

public final class LegalLinks {
    /**
     * The class holds no state, so this one shared instance serves every caller.
     */
    public static final LegalLinks INSTANCE = new LegalLinks();

    /**
     * 软件许可使用协议
     */
    public final void openUserAgreement(Context context) {
        Intent intent = new Intent(context, JdxWebActivity.class);
        intent.putExtras(WebActivity.Companion.createBundle("\u8f6f\u4ef6\u8bb8\u53ef\u4f7f\u7528\u534f\u8bae",
                "http://content.example/opt-content/platform-rule/page/205"));
        // No FLAG_ACTIVITY_NEW_TASK is added, so callers should pass an Activity context; on
        // Android, starting an activity from a non-activity context without that flag can throw.
        context.startActivity(intent);
    }

    /**
     * 隐私协议
     */
    public final void openPrivacyPolicy(Context context) {
        Intent intent = new Intent(context, JdxWebActivity.class);
        intent.putExtras(WebActivity.Companion.createBundle("\u9690\u79c1\u534f\u8bae",
                "http://content.example/opt-content/platform-rule/page/204"));
        context.startActivity(intent);
    }

    /**
     * ICP备案
     */
    public final void openIcpRecord(Context context) {
        Intent intent = new Intent(context, JdxWebActivity.class);
        // Only this page is opened with an https URL, and its bundle carries no title text.
        intent.putExtras(WebActivity.Companion.createBundle("", "https://beian.miit.gov.cn"));
        context.startActivity(intent);
    }
}
