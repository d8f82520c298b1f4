package com.pelmevan.confidentid.fido;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.model.AuthenticatorReg;

/**
 * Lists authenticators available for registration, coloured by state.
 */
public class AuthenticatorRegAdapter extends ArrayAdapter<AuthenticatorReg>
{
	public AuthenticatorRegAdapter(Context context, AuthenticatorReg[] authenticatorReg)
	{
		super(context, 0, authenticatorReg);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Get the data item for this position
		final AuthenticatorReg authenticatorReg = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_authenticator, parent, false);
		}
		convertView.setTag(authenticatorReg);

		ImageView imageView = convertView.findViewById(R.id.authenticator_icon);
		TextView name = convertView.findViewById(R.id.authenticator_name);
		// Populate the data into the template view using the data object
		name.setText(authenticatorReg.getTitle());

		// Locked takes precedence: red when locked, otherwise black if registered and light grey
		// if not.
		if(CoreApplication.getFidoSdk().getLockStatus(authenticatorReg.getAaid()) == IFidoSdk.LockStatus.Locked)
		{
			name.setTextColor(Color.RED);
		}
		else
		{
			if (authenticatorReg.isRegistered())
			{
				name.setTextColor(Color.BLACK);
			} else
			{
				name.setTextColor(Color.LTGRAY);
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		String imgIcon = authenticatorReg.getIcon();
		// Remove the "data:image/png;base64," stuff
		int startPos = imgIcon.indexOf(',');
		imgIcon = imgIcon.substring(startPos + 1);

		byte[] decodedBytes = Base64.decode(imgIcon, Base64.DEFAULT);
		final Bitmap icon = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);

		imageView.setImageBitmap(icon);
		// Return the completed view to render on screen
		return convertView;
	}
}
