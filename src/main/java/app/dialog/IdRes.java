package app.dialog;

import org.cocos2dx.javascript.R;

// Ids of the views in the info form (layout LayoutRes.layoutDialog).
public final class IdRes {
    public static final int closeButton = R.id.closeButton;
    public static final int copyButton = R.id.copyButton;
    public static final int titleView = R.id.titleView;
    public static final int subtitleView = R.id.subtitleView;
    public static final int detailView = R.id.detailView;
    public static final int valueView = R.id.valueView;
    public static final int nameView = R.id.nameView;
    public static final int addressView = R.id.addressView;
    public static final int phoneView = R.id.phoneView;
    public static final int labelTitle = R.id.labelTitle;
    public static final int labelSubtitle = R.id.labelSubtitle;
    public static final int labelDetail = R.id.labelDetail;
    public static final int labelValue = R.id.labelValue;
    public static final int labelName = R.id.labelName;
    public static final int labelAddress = R.id.labelAddress;
    public static final int labelPhone = R.id.labelPhone;
    public static final int labelExtra = R.id.labelExtra;
    public static final int labelNote = R.id.labelNote;
}
