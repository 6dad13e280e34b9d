/*
 * Shows a dialog of labelled text fields filled from the fragment's argument Bundle and lets the
 * user copy them all to the clipboard as one piece of text. onCreateView inflates the layout,
 * removes the window background and title, optionally relabels the fields, fills in the values,
 * and builds the clipboard text ahead of time. onViewCreated runs after it and sets the dialog
 * title from the arguments. The prepared ClipData is kept in a field that the copy button's
 * listener reads later, so a click copies the text as it was when the view was last created.
 */
package app.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import apkmanager.stringen.v1.StringResolver;

public class InfoDialogFragment extends DialogFragment {

    /**
     * Assigned in onCreateView and read by the copy listener, so it holds the text built at the
     * latest view creation.
     */
    private ClipData clipData;
    private ClipboardManager clipboardManager;

    private TextView titleView;
    private TextView subtitleView;
    private TextView detailView;
    private TextView valueView;
    private TextView nameView;
    private TextView addressView;
    private TextView phoneView;
    private TextView labelTitle;
    private TextView labelSubtitle;
    private TextView labelDetail;
    private TextView labelValue;
    private TextView labelName;
    private TextView labelAddress;
    private TextView labelPhone;
    private TextView labelExtra;
    private TextView labelNote;

    /**
     * Stores keyContent in a fresh arguments Bundle under a resolved key; the dialog later reads
     * its title from these arguments in onViewCreated.
     */
    public static InfoDialogFragment newInstance(String keyContent) {
        InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(StringResolver._se_v1("").intern(), keyContent);
        infoDialogFragment.setArguments(bundle);
        return infoDialogFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getString with a default returns that default when the key is absent or maps to null, so
        // a title is still set.
        String keyResValue = requireArguments().getString(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        requireDialog().setTitle(keyResValue);
        requireDialog().getWindow().setSoftInputMode(4);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the DialogFragment attaches the returned view to its
        // dialog itself.
        View view = layoutInflater.inflate(LayoutRes.layoutDialog, viewGroup, false);

        // The transparent background lets the layout's own shape show through. The no-title
        // feature is requested here because a window accepts requestFeature only before its
        // content is set, and the DialogFragment sets that content after this method returns.
        if (requireDialog() != null && requireDialog().getWindow() != null) {
            requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        Button closeButton = view.findViewById(IdRes.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the dialog also ends this DialogFragment, which reacts to its
                // dialog's dismissal.
                requireDialog().dismiss();
            }
        });

        // Получаем ссылки на View
        titleView = view.findViewById(IdRes.titleView);
        subtitleView = view.findViewById(IdRes.subtitleView);
        detailView = view.findViewById(IdRes.detailView);
        valueView = view.findViewById(IdRes.valueView);
        nameView = view.findViewById(IdRes.nameView);
        addressView = view.findViewById(IdRes.addressView);
        phoneView = view.findViewById(IdRes.phoneView);

        // The label views are used only to have their text replaced in the branch below.
        labelTitle = view.findViewById(IdRes.labelTitle);
        labelSubtitle = view.findViewById(IdRes.labelSubtitle);
        labelDetail = view.findViewById(IdRes.labelDetail);
        labelValue = view.findViewById(IdRes.labelValue);
        labelName = view.findViewById(IdRes.labelName);
        labelAddress = view.findViewById(IdRes.labelAddress);
        labelPhone = view.findViewById(IdRes.labelPhone);
        labelExtra = view.findViewById(IdRes.labelExtra);
        labelNote = view.findViewById(IdRes.labelNote);

        Bundle bundleS = requireArguments();
        // When the argument under this key equals the resolved text, every label and both button
        // captions are replaced with resolved text; otherwise the texts from the layout stay as
        // they are.
        if (bundleS.getString(StringResolver._se_v1("").intern())
                .equals(StringResolver._se_v1("").intern())) {
            labelTitle.setText(StringResolver._se_v1("").intern());
            labelNote.setText(StringResolver._se_v1("").intern());
            labelSubtitle.setText(StringResolver._se_v1("").intern());
            labelDetail.setText(StringResolver._se_v1("").intern());
            labelValue.setText(StringResolver._se_v1("").intern());
            labelName.setText(StringResolver._se_v1("").intern());
            labelAddress.setText(StringResolver._se_v1("").intern());
            labelPhone.setText(StringResolver._se_v1("").intern());
            labelExtra.setText(StringResolver._se_v1("").intern());
            closeButton.setText(StringResolver._se_v1("").intern());
            Button copyButton = view.findViewById(IdRes.copyButton);
            copyButton.setText(StringResolver._se_v1("").intern());
        }

        // Ключи используются повторно при сборке текста для буфера обмена
        String titleKey = StringResolver._se_v1("").intern();
        // Each value view shows the raw argument string; a missing key gives null, which setText
        // shows as empty.
        titleView.setText(bundleS.getString(titleKey));
        String subtitleKey = StringResolver._se_v1("").intern();
        subtitleView.setText(bundleS.getString(subtitleKey));
        String detailKey = StringResolver._se_v1("").intern();
        // Only the detail line gets a resolved prefix; here a missing argument appears as the text
        // null, because string concatenation renders null that way.
        detailView.setText(
                StringResolver._se_v1("").intern()
                + bundleS.getString(detailKey));
        String valueKey = StringResolver._se_v1("").intern();
        valueView.setText(bundleS.getString(valueKey));
        String nameKey = StringResolver._se_v1("").intern();
        nameView.setText(bundleS.getString(nameKey));
        String addressKey = StringResolver._se_v1("").intern();
        addressView.setText(bundleS.getString(addressKey));
        String phoneKey = StringResolver._se_v1("").intern();
        phoneView.setText(bundleS.getString(phoneKey));

        // Joins seven values in the order value, title, subtitle, address, name, detail, phone,
        // which differs from the on-screen order. Each value follows its own resolved separator,
        // and a missing value appears as null. The clip's label is null.
        clipData = ClipData.newPlainText(null, StringResolver._se_v1("").intern()
                + bundleS.getString(valueKey)
                + StringResolver._se_v1("").intern()
                + bundleS.getString(titleKey)
                + StringResolver._se_v1("").intern()
                + bundleS.getString(subtitleKey)
                + StringResolver._se_v1("").intern()
                + bundleS.getString(addressKey)
                + StringResolver._se_v1("").intern()
                + bundleS.getString(nameKey)
                + StringResolver._se_v1("").intern()
                + bundleS.getString(detailKey)
                + StringResolver._se_v1("").intern()
                + bundleS.getString(phoneKey)
        );

        // Looked up again because the earlier copyButton is scoped to the if-block and exists only
        // on that branch.
        Button copyButton = view.findViewById(IdRes.copyButton);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetched on every click; requireContext throws if the fragment is no longer
                // attached when the button is pressed.
                clipboardManager = (ClipboardManager)
                        requireContext().getSystemService(StringResolver._se_v1("").intern());
                // setPrimaryClip replaces whatever the clipboard held before.
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(requireContext(), StringResolver._se_v1("").intern(), Toast.LENGTH_LONG).show();
            }
        });
        return view;
    }
}
