/*
 * Supplies the new-movies widget's list adapter by creating a ListProviderNew from the application
 * context and the intent built in WidgetNew.
 */
package zalvara.progressus.si;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class WidgetServiceNew extends RemoteViewsService
{  	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new ListProviderNew(this.getApplicationContext(), intent);
	}
}
