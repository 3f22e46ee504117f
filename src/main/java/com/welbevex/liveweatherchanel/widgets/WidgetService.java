/*
 * Hands the widget's collection host a WidgetViewsFactory, built on the application context and
 * the intent that asked for the rows.
 */
package com.welbevex.liveweatherchanel.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewsFactory(this.getApplicationContext(), intent);
    }
}
