/*
 * Fills fields marked @ViewById with views found by id in the source's container, then wires
 * methods marked @Click as click handlers for the ids they list. Both passes walk from the runtime
 * class up through its superclasses. The walk stops at the framework base classes or when no
 * superclass remains. The container must already hold the inflated layout when init is called.
 */
package com.library.framework.ui;

import android.view.View;

import com.library.framework.ui.annotation.Click;
import com.library.framework.ui.annotation.ViewById;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注解初始化控件
 */

public class ViewInitializer {

    public void init(AutoInitializ source) {
        initViews(source);
        initClickMethod(source);
    }

    private void initViews(AutoInitializ source) {
        initViews(source, source.getClass());
    }

    private void initViews(AutoInitializ source, Class clazz) {
        // getDeclaredFields covers every field declared by this class, private ones included, but
        // no inherited fields, hence the walk up the hierarchy.
        final Field[] declaredFields = clazz.getDeclaredFields();
        if (declaredFields != null && declaredFields.length > 0) {
            for (Field field : declaredFields) {
                try {
                    // Allows private and protected fields to be assigned.
                    field.setAccessible(true);
                    ViewById viewById = field.getAnnotation(ViewById.class);
                    if (viewById != null) {
                        int id = viewById.value();//根据注解中的id值找到相应的view
                        // An id absent from the container sets the field to null. A failed
                        // assignment, such as a type mismatch, is printed and skipped, so the
                        // remaining fields are still filled.
                        field.set(source, source.getContainer().findViewById(id));//通过反射对成员赋值
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The walk stops below the framework base classes, so their own fields are never scanned.
        Class parentClass = clazz.getSuperclass();
        if (checkSuperclass(parentClass)) {
            initViews(source, parentClass);
        }
    }

    private void initClickMethod(AutoInitializ source) {
        initClickMethod(source, source.getClass());
    }

    private void initClickMethod(AutoInitializ source, Class clazz) {
        // Only public methods are found, including inherited ones. The superclass walk finds
        // inherited ones again, and each later registration on the same view replaces the earlier
        // listener.
        Method[] methods = clazz.getMethods(); // 获取类所有公共方法
        for (Method m : methods) {
            m.setAccessible(true); // 设置方法可访问
            //获取Click注解对象
            Click click = m.getAnnotation(Click.class);
            if (click != null) { // 类方法有Click注解
                // value() lists every view id that this method should handle.
                setMethodListener(source, m, click.value());// 注册点击事件
            }
        }
        Class parentClass = clazz.getSuperclass();
        if (checkSuperclass(parentClass)) {
            initClickMethod(source, parentClass);
        }
    }

    /**
     * 设置方法监听 将View点击事件分派到定义的方法中
     * 内部监听器接口（@Click方法只需一个View类型参数即可）
     */
    private void setMethodListener(final AutoInitializ source, final Method method, int[] viewIds) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A method that does not take exactly one View parameter is never called on
                    // click.
                    Class<?>[] methodParams = method.getParameterTypes();
                    if ((methodParams.length == 1)
                            && methodParams[0].getName() == View.class.getName()) {
                        // The clicked view is passed in, so one method can serve several ids and
                        // tell them apart by v.getId().
                        method.invoke(source, v);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    // the handler's own failure goes on, as a listener's would
                    throw new RuntimeException(e.getCause());
                }
            }
        };
        for (int id : viewIds) {
            // Ids not found in the container are skipped.
            View view = source.getContainer().findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    private boolean checkSuperclass(Class parentClass) {
        // Null ends the walk above Object or for an interface; the six framework base classes end
        // it as well.
        return parentClass != null
                && parentClass != AIActivity.class
                && parentClass != AIFragment.class
                && parentClass != AIView.class
                && parentClass != AICardView.class
                && parentClass != AIViewHolder.class
                && parentClass != AIRecyclerViewHolder.class;
    }

}
