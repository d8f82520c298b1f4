/*
 * Turns a Transaction into a TransactionContent for display. The content is first decoded from
 * base64url, and then the content type picks the decoding: UTF-8 text or a bitmap. A bad encoding,
 * an unreadable image or any other type gives a content with an error message and a null type, so
 * its isValid returns false.
 */
package com.qualevik.fido.client.sdk.transaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.qualevik.fido.client.sdk.model.Transaction;

import java.nio.charset.StandardCharsets;

public class TransactionUtils {

    /** Decodes a transaction's base64url content as text/plain text or an image/png picture. */
    public static TransactionContent getTransactionContent(Context context, Transaction transaction) {
        byte[] content;
        try {
            // URL_SAFE with NO_PADDING reads the '-' and '_' alphabet with no trailing '='.
            // Android's Base64.decode throws IllegalArgumentException on malformed input, and the
            // catch below turns that into an error content.
            content = Base64.decode(transaction.getContent(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (RuntimeException e) {
            return new TransactionContent(null, null, null, "The transaction content is not base64url.");
        }
        if ("text/plain".equals(transaction.getContentType())) {
            return new TransactionContent(TransactionContent.Type.Text,
                    new String(content, StandardCharsets.UTF_8), null, null);
        }
        if ("image/png".equals(transaction.getContentType())) {
            // decodeByteArray returns null when it cannot decode the bytes as an image, and the
            // check below relies on that.
            Bitmap image = BitmapFactory.decodeByteArray(content, 0, content.length);
            return image == null
                    ? new TransactionContent(null, null, null, "The transaction image cannot be read.")
                    : new TransactionContent(TransactionContent.Type.PngImage, null, image, null);
        }
        // The type is put into the message as given, so a null type reads "Transactions of type
        // null cannot be shown."
        return new TransactionContent(null, null, null,
                "Transactions of type " + transaction.getContentType() + " cannot be shown.");
    }
}
