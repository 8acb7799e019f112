/*
 * Builds the home-screen widget: for every widget instance the system asks to update, it inflates
 * one layout and wires its charger, motion and proximity images to open MainActivity. Each image's
 * intent carries a different extra key, so MainActivity can tell which button was tapped. Every
 * instance gets identical views, so the order of the loop does not matter.
 */
package com.obberio.antitheftalarm.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obberio.antitheftalarm.R;
import com.obberio.antitheftalarm.activities.MainActivity;

public class WidgetProvider extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context,AppWidgetManager appWidgetManager,int[] appWidgetIds)
	{
		super.onUpdate(context,appWidgetManager,appWidgetIds);

		// Each PendingIntent is requested again for every widget id, but with the same request
		// codes each time, so FLAG_UPDATE_CURRENT refreshes the existing ones instead of adding
		// new ones.
		for(int appWidgetId : appWidgetIds)
		{
			// Charger Mode
			final Intent chargerWidgetIntent = new Intent(context,MainActivity.class);
			chargerWidgetIntent.setAction(Intent.ACTION_VIEW);
			chargerWidgetIntent.putExtra("ChargerWidgetId",542439867);
			// The three intents differ only in their extras, which PendingIntent matching ignores,
			// so the distinct request codes are what keep them apart; with one shared code,
			// FLAG_UPDATE_CURRENT would give all three buttons the last intent's extras.
			PendingIntent chargerPendingIntent = PendingIntent.getActivity(context,542439867,chargerWidgetIntent,PendingIntent.FLAG_UPDATE_CURRENT);

			// Motion Mode
			final Intent motionWidgetIntent = new Intent(context,MainActivity.class);
			motionWidgetIntent.setAction(Intent.ACTION_VIEW);
			motionWidgetIntent.putExtra("MotionWidgetId",754248683);
			PendingIntent motionPendingIntent = PendingIntent.getActivity(context,754248683,motionWidgetIntent,PendingIntent.FLAG_UPDATE_CURRENT);

			// Proximity Mode
			final Intent proximityWidgetIntent = new Intent(context,MainActivity.class);
			proximityWidgetIntent.setAction(Intent.ACTION_VIEW);
			proximityWidgetIntent.putExtra("ProximityWidgetId",652826949);
			PendingIntent proximityPendingIntent = PendingIntent.getActivity(context,652826949,proximityWidgetIntent,PendingIntent.FLAG_UPDATE_CURRENT);

			final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.appwidget_provider);
			remoteViews.setOnClickPendingIntent(R.id.iv_widget_charger,chargerPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.iv_widget_motion,motionPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.iv_widget_proximity,proximityPendingIntent);

			appWidgetManager.updateAppWidget(appWidgetId,remoteViews);
		}
	}
}
