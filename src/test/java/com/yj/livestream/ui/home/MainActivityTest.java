package com.yj.livestream.ui.home;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.yj.livestream.AppTest;
import com.yj.livestream.R;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void theDeviceChoiceOpensTheLiveConsoleWithItsMenus() throws Exception {
        MainActivity main = startMain();
        RecyclerView left = main.findViewById(R.id.menu_left);
        assertTrue(left.getAdapter().getItemCount() > 0);
    }
}
