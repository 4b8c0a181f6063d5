/*
 * Supplies the favourites widget's list adapter by creating a ListProviderTV from the application
 * context and the binding intent.
 */
package zalvara.progressus.si;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class WidgetServiceFav extends RemoteViewsService{
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new ListProviderTV(this.getApplicationContext(), intent);
	}
}
