package callbacks;

import android.view.View;

public interface ItemActionListener {
    void onItemClick(View view, String name, int position);
}
