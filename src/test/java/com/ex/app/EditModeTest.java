/*
 * Checks edit mode of the main window's tile grid. A long press turns the mode on, and "资讯" is
 * dragged onto "消息" by calling the grid's own drag listener with hand-made events. Tapping
 * txt_right saves the new order, which must appear right away and again after a restart.
 */
package com.ex.app;

import android.view.DragEvent;
import android.view.View;
import android.widget.GridLayout;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EditModeTest extends ShellTest {
    @Test
    public void dragATileSaveAndFindTheLayoutAgainAfterARestart() throws Exception {
        cacheUser("13800000020", u -> {
            shell().addDoctor(u, "1");
            shell().addPatient("1", "张三", u.uid);
        });
        WindowsActivity main = startMain("张三病历");

        // A long press enters edit mode.
        assertTrue(tile(main, "资讯").performLongClick());
        // isEditState is a static flag on WindowsActivity, so the test reads it without an
        // instance.
        assertTrue(WindowsActivity.isEditState);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_right).getVisibility());

        // Drag "资讯" onto "消息".
        GridLayout grid = grid(main);
        View dragged = tile(main, "资讯");
        View target = tile(main, "消息");
        // The listener sits on the grid, not on the tiles, and View has no getter for it, so
        // dragListener reads it by reflection.
        View.OnDragListener listener = dragListener(grid);
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        float x = at[0] + target.getWidth() / 2f;
        // The drop point is the target's center on screen, moved up by 65dp. For example, at
        // density 1 a target at y 400 with height 100 gives y = 400 - 65 + 50 = 385.
        float y = at[1] - 65 * main.getResources().getDisplayMetrics().density + target.getHeight() / 2f;
        // The events go in the system's order: started, then drop, then ended.
        listener.onDrag(grid, drag(DragEvent.ACTION_DRAG_STARTED, x, y, dragged));
        listener.onDrag(grid, drag(DragEvent.ACTION_DROP, x, y, dragged));
        listener.onDrag(grid, drag(DragEvent.ACTION_DRAG_ENDED, x, y, dragged));
        click(main.findViewById(R.id.txt_right));

        // The leading "" is the grid's first child, which has no title view. "资讯" now sits before
        // "消息".
        assertEquals(Arrays.asList("", "资讯", "消息", "诊疗", "患者管理", "我的团队", "我的分组", "随访", "添加患者",
                "帮助", "客服", "设置", "个人中心", "张三病历"), titles(main));

        // startMain restarts the app, so getting the same order here shows the layout was stored
        // and not only held in the views.
        WindowsActivity again = startMain("张三病历");
        assertEquals(Arrays.asList("", "资讯", "消息", "诊疗", "患者管理", "我的团队", "我的分组", "随访", "添加患者",
                "帮助", "客服", "设置", "个人中心", "张三病历"), titles(again));
    }

    private static View.OnDragListener dragListener(View view) throws Exception {
        // getListenerInfo is a hidden View method. It returns the holder object whose
        // mOnDragListener field setOnDragListener fills.
        Method info = View.class.getDeclaredMethod("getListenerInfo");
        info.setAccessible(true);
        Object listeners = info.invoke(view);
        Field field = listeners.getClass().getDeclaredField("mOnDragListener");
        field.setAccessible(true);
        return (View.OnDragListener) field.get(listeners);
    }

    /** A drag event as the system delivers it (DragEvent has no public factory). */
    private static DragEvent drag(int action, float x, float y, Object localState) throws Exception {
        // Only overloads of obtain with six or more parameters are tried, and the first one found
        // is used. Its arguments are then filled by parameter type, so the exact parameter list
        // does not need to be known.
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (!m.getName().equals("obtain") || m.getParameterTypes().length < 6) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            int floats = 0;
            boolean actionSet = false;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) {
                    // Only the first int parameter gets the action; any later int gets 0.
                    args[i] = actionSet ? 0 : action;
                    actionSet = true;
                } else if (types[i] == float.class) {
                    // The first float is x, the second is y, and any further float is 0f.
                    args[i] = floats == 0 ? x : floats == 1 ? y : 0f;
                    floats++;
                } else if (types[i] == boolean.class) {
                    args[i] = false;
                } else if (types[i] == Object.class) {
                    // The Object parameter carries the dragged tile as the event's local state.
                    args[i] = localState;
                }
            }
            m.setAccessible(true);
            return (DragEvent) m.invoke(null, args);
        }
        // This is reached only when no obtain overload has six or more parameters.
        throw new AssertionError("no DragEvent.obtain");
    }
}
