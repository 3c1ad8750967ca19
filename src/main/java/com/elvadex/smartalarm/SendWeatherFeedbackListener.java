/*
 * Builds a "Mismatching weather" email and opens an app chooser for it. The body is filled from
 * preferences: weather provider (default "openWeather"), last description, last id (-1 if missing)
 * and last decoded icon. Missing strings appear as the text "null".
 */
package com.elvadex.smartalarm;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class SendWeatherFeedbackListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    SendWeatherFeedbackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Mismatching weather");
        // String concatenation turns a null preference value into the literal "null".
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Weather provider: " + activity.prefs.getString("weatherProvider", "openWeather") +
                "\nDownloaded weather description: " + activity.prefs.getString("lastWeather", null) +
                "\nDownloaded weather id: " + activity.prefs.getInt("lastWeatherId", -1) +
                "\nDecoded weather: " + activity.prefs.getString("lastWeatherIcon", null));
        // If no app can take the chooser intent, the ActivityNotFoundException is caught and
        // reported with a short toast instead of propagating.
        try {
            activity.startActivity(Intent.createChooser(emailIntent, activity.getResources()
                    .getString(R.string.sendEmail)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity.getApplicationContext(),
                    "There are no email clients installed", Toast.LENGTH_SHORT).show();
        }
    }

}
