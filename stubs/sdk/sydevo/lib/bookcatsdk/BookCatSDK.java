// Plain stand-in for the BookCat book store SDK (MainFragment's bookLJ button): the store is not
// rebuilt, so it only says so.
package sydevo.lib.bookcatsdk;

import android.app.Activity;
import android.widget.Toast;

public class BookCatSDK {

	public static void run(Activity activity) {
		Toast.makeText(activity, "书城暂不可用", Toast.LENGTH_SHORT).show();
	}
}
