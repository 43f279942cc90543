/*
 * Sina Weibo share callback screen; all behaviour comes from its superclass.
 */
package me.onehome.map;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
