/*
 * Binds each AuthenticatorInfo to a list row showing its trimmed name, creation and last-use
 * times, status and a yellow-tinted icon decoded from Base64. A deregister button appears only for
 * ACTIVE entries; tapping it opens a Yes/Cancel dialog, and Yes forwards the entry to the listener
 * registered through setCustomAuthDeRegListener. With no listener set, Yes only closes the dialog.
 */
package com.pelmevan.confidentid.fido;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevan.confidentid.fido.model.AuthenticatorInfo;
import com.pelmevan.confidentid.fido.ui.MyCFAlertDialog;

import java.text.DateFormat;

public class AuthenticatorInfosAdapter extends ArrayAdapter<AuthenticatorInfo>
{
	Context context;

	/**
	 * Null until setCustomAuthDeRegListener is called. The Yes handler reads it at click time, so
	 * a listener set after the rows are drawn still gets the callback.
	 */
	CustomAuthDeRegListener listener = null;

	public interface CustomAuthDeRegListener
	{
		void onAuthDeRegistration(AuthenticatorInfo info);
	}

	public AuthenticatorInfosAdapter(Context context, AuthenticatorInfo[] infos)
	{
		super(context, 0, infos);

		this.context = context;
	}

	protected void confirmAuthenticatorDeReg(String msg, final AuthenticatorInfo authenticatorInfo)
	{
		MyCFAlertDialog.Builder builder = new MyCFAlertDialog.Builder(context)
				.setDialogStyle(MyCFAlertDialog.CFAlertStyle.ALERT)
				.setTitle("Deregister")
				.setMessage(msg)
				.addButton("Yes", -1, -1, MyCFAlertDialog.CFAlertActionStyle.POSITIVE, MyCFAlertDialog.CFAlertActionAlignment.END,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int which)
							{
								dialogInterface.dismiss();
								if(listener != null)
								{
									listener.onAuthDeRegistration(authenticatorInfo);
								}
							}
						})
				.addButton("Cancel", Color.RED, -1, MyCFAlertDialog.CFAlertActionStyle.NEGATIVE, MyCFAlertDialog.CFAlertActionAlignment.END,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int which)
							{
								dialogInterface.dismiss();
							}
						});
		builder.show();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Get the data item for this position
		final AuthenticatorInfo authenticatorInfo = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_authenticator_info, parent, false);
		}
		// Set on every bind, because a recycled view still carries the previous row's item.
		convertView.setTag(authenticatorInfo);

		ImageView imageView = convertView.findViewById(R.id.auth_icon);
		TextView authName = convertView.findViewById(R.id.auth_name);
		TextView lastUsed = convertView.findViewById(R.id.auth_last_used);
		TextView created = convertView.findViewById(R.id.auth_created);
		TextView status = convertView.findViewById(R.id.auth_status);
		ImageButton deregButton = convertView.findViewById(R.id.auth_dereg_button);

		// Each replaceAll removes every occurrence of its literal text, since neither pattern has
		// regex metacharacters. Spaces around the removed text stay, and the same trimmed name is
		// reused in the confirmation message.
		final String name = authenticatorInfo.getName().replaceAll("Daon ", "").replaceAll("- Android", "");

		// Each bind installs a new listener over the old one, so a recycled button always confirms
		// the item its row currently shows.
		deregButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String msg = "Are you sure you want to deregister " + name + " " + authenticatorInfo.getAaid() + "?";
				confirmAuthenticatorDeReg(msg, authenticatorInfo);
			}
		});

		// Populate the data into the template view using the data object
		authName.setText(name);
		created.setText(DateFormat.getDateTimeInstance().format(authenticatorInfo.getCreated()));
		// A null last-use time shows the never_used string resource instead of a formatted date.
		if(authenticatorInfo.getLastUsed() == null)
		{
			lastUsed.setText(R.string.never_used);
		}
		else
		{
			lastUsed.setText(DateFormat.getDateTimeInstance().format(authenticatorInfo.getLastUsed()));
		}
		status.setText(authenticatorInfo.getStatus());
		// The comparison ignores case, so "active" also shows the button. The GONE branch is
		// needed because a recycled row may have shown the button before, and GONE also frees its
		// layout space.
		if(authenticatorInfo.getStatus().compareToIgnoreCase("ACTIVE") == 0)
			deregButton.setVisibility(View.VISIBLE);
		else
			deregButton.setVisibility(View.GONE);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		byte[] decodedBytes = Base64.decode(authenticatorInfo.getIcon(), Base64.DEFAULT);
		final Bitmap icon = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);

		imageView.setImageBitmap(icon);
		// ImageView.setColorFilter(int) uses SRC_ATOP, so every non-transparent pixel is painted
		// opaque yellow and only the icon's shape remains.
		imageView.setColorFilter(Color.argb(255, 255, 211, 0)); // Yellow
		// Return the completed view to render on screen
		return convertView;
	}

	public void setCustomAuthDeRegListener(CustomAuthDeRegListener listener)
	{
		this.listener = listener;
	}
}
