package com.youku.player.utils;

import android.text.TextUtils;

import com.baseproject.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers that never throw. Every failure, including an exception thrown by the invoked
 * method itself, is logged and turned into a null or default result, so callers cannot tell a
 * failure from a real null.
 */
public class ReflectionUtils {
    /**
     * 获取类
     *
     * @param className 包名.类名
     */
    public static Class getClassName(String className) {
        return getClassName(null, className);
    }

    /**
     * 获取类
     */
    public static Class getClassName(String packageName, String className) {
        Class classes = null;
        try {
            // A null or empty package name means className is used as given, e.g. ("a.b", "C")
            // loads "a.b.C" and (null, "a.b.C") loads "a.b.C".
            String pn = TextUtils.isEmpty(packageName) ? "" : packageName + ".";
            classes = Class.forName(pn + className);
        } catch (Exception e) {
            Logger.e("getClass error:" + e.toString());
        }
        return classes;
    }

    /**
     * 获取属性
     *
     * @param object    类实例
     * @param fieldName 标志符
     */
    public static Object getProperty(Object object, String fieldName) {
        Object obj = null;
        try {
            Class classes = object.getClass();
            // getField only finds public fields, including inherited ones, so setAccessible here
            // cannot reach a non-public field.
            Field field = classes.getField(fieldName);
            field.setAccessible(true);
            obj = field.get(object);
        } catch (Exception e) {
            Logger.e("getProperty error:" + e.toString());
        }
        return obj;
    }

    /**
     * 修改属性
     *
     * @param object    类实例
     * @param fieldName 标志符
     * @param vaule     属性值
     * @return 始终为 null
     */
    public static Object setProperty(Object object, String fieldName, Object vaule) {
        try {
            Class classes = object.getClass();
            Field field = classes.getField(fieldName);
            field.setAccessible(true);
            field.set(object, vaule);
        } catch (Exception e) {
            Logger.e("setProperty error:" + e.toString());
        }
        // The result is always null, whether or not the set succeeded.
        return null;
    }

    /**
     * 获取类的静态属性值
     *
     * @param className 类名
     * @param fieldName 属性的标志符
     */
    public static Object getStaticProperty(String className, String fieldName) {
        return getStaticProperty(className, fieldName, null);
    }

    /**
     * 获取静态类的属性值 如果获取不到返回defaultValue
     *
     * @param className    类名
     * @param fieldName    属性的标志符
     * @param defaultValue 默认值
     * @return 实际或者默认对象
     */
    public static Object getStaticProperty(String className, String fieldName, Object defaultValue) {
        try {
            Class clasz = Class.forName(className);
            Field field = clasz.getField(fieldName);
            field.setAccessible(true);
            // The argument is ignored for a static field. A field that exists and holds null
            // yields null, not defaultValue.
            defaultValue = field.get(clasz);
        } catch (Exception e) {
            Logger.e("getStaticProperty error:" + e.toString());
        }

        // defaultValue comes back only when loading the class or reading the field threw.
        return defaultValue;
    }

    /**
     * 设置类的静态属性
     *
     * @param className 类名
     * @param fieldName 属性的标志符
     * @param obj       设置值
     */
    public static void setStaticProperty(String className, String fieldName, Object obj) {
        try {
            Class classes = Class.forName(className);
            Field field = classes.getField(fieldName);
            field.setAccessible(true);
            field.set(null, obj);
        } catch (Exception e) {
            Logger.e("setStaticProperty error:" + e.toString());
        }
    }

    /**
     * 执行某对象的方法
     *
     * @param obj        对象
     * @param methodName 方法名
     */
    public static Object invokeMethod(Object obj, String methodName) {
        Object object = null;
        if (obj == null) {
            return object;
        }
        try {
            Class classes = obj.getClass();
            // When no method matches, this returns null and the next line throws, which the catch
            // turns into a null result.
            Method method = getMethodByAllSuperClass(classes, methodName, null);
            method.setAccessible(true);
            object = method.invoke(obj);
        } catch (Exception e) {
            Logger.e("invokeMethod error:" + e.toString());
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 执行某对象的方法
     *
     * @param obj        对象
     * @param methodName 方法名
     * @param args       参数
     */
    public static Object invokeMethod(Object obj, String methodName, Object[] args) {
        Object object = null;
        if (obj == null) {
            return object;
        }
        try {
            Class classes = obj.getClass();
            Class[] clazz = null;
            // Null or empty args leave clazz null, which getDeclaredMethod treats as no
            // parameters.
            if (args != null && args.length > 0) {
                clazz = new Class[args.length];
                int length = args.length;
                for (int i = 0; i < length; i++) {
                    // Parameter types are the exact runtime classes of the arguments. A method
                    // declared with a primitive, interface or supertype parameter will not match,
                    // and a null element throws here and gives a null result.
                    clazz[i] = args[i].getClass();
                }
            }
            Method method = getMethodByAllSuperClass(classes, methodName, clazz);
            method.setAccessible(true);
            object = method.invoke(obj, args);
        } catch (Exception e) {
            Logger.e("invokeMethod error:" + e.toString());
        }
        return object;
    }

    /**
     * 执行某对象的方法
     *
     * @param obj        对象
     * @param methodName 方法名
     * @param clazz      参数类型
     * @param args       参数
     */
    public static Object invokeMethod(Object obj, String methodName, Class[] clazz, Object[] args) {
        Object object = null;
        if (obj == null) {
            return object;
        }
        try {
            Class classes = obj.getClass();
            Method method = getMethodByAllSuperClass(classes, methodName, clazz);
            method.setAccessible(true);
            object = method.invoke(obj, args);
        } catch (Exception e) {
            Logger.e("invokeMethod error:" + e.toString());
        }
        return object;
    }

    /**
     * 执行某个类的静态方法
     *
     * @param className  类名
     * @param methodName 方法名
     */
    public static Object invokeStaticMethod(String className, String methodName) {
        Object object = null;
        try {
            Class classes = Class.forName(className);
            if (classes != null) {
                Method method = getMethodByAllSuperClass(classes, methodName, null);
                method.setAccessible(true);
                object = method.invoke(null);
            }
        } catch (Exception e) {
            Logger.e("invokeStaticMethod error:" + e.toString());
        }
        return object;
    }

    /**
     * 执行某个类的静态方法
     *
     * @param className  类名
     * @param methodName 方法名
     * @param args       参数
     * @return 执行后获得返回值
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args) {
        Object object = null;
        try {
            Class classes = Class.forName(className);
            Class[] clazz = null;
            if (args != null && args.length > 0) {
                clazz = new Class[args.length];
                int length = args.length;
                for (int i = 0; i < length; i++) {
                    clazz[i] = args[i].getClass();
                }
            }
            Method method = getMethodByAllSuperClass(classes, methodName, clazz);
            method.setAccessible(true);
            object = method.invoke(null, args);
        } catch (Exception e) {
            Logger.e("invokeStaticMethod error:" + e.toString());
        }
        return object;
    }

    /**
     * 执行某个类的静态方法
     *
     * @param className  类名
     * @param methodName 方法名
     * @param clazz      参数类型
     * @param args       参数
     * @return 执行后获得返回值
     */
    public static Object invokeStaticMethod(String className, String methodName, Class[] clazz, Object[] args) {
        Object object = null;
        try {
            Class classes = Class.forName(className);
            Method method = getMethodByAllSuperClass(classes, methodName, clazz);
            method.setAccessible(true);
            object = method.invoke(null, args);
        } catch (Exception e) {
            Logger.e("invokeStaticMethod error:" + e.toString());
        }
        return object;
    }

    /**
     * Find a method on the Class, supports checking superclasses for finding
     * protected / default methods
     *
     * @param clazz          the class
     * @param name           the method name
     * @param parameterTypes are types of parameters the method to invoke supports
     * @return a {@code Method} object that represents the method matching the given
     * signature. Will be {@code null} if no matching method found
     */
    private static Method getMethodByAllSuperClass(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        // Searches the class itself and then each superclass, nearest first, so a subclass
        // declaration wins over an overridden one. Interfaces are never searched. Returns null if
        // nothing matches.
        Method method = null;
        try {
            method = clazz.getDeclaredMethod(name, parameterTypes);
        } catch (Exception e) {
            Logger.d("NoSuchMethodException: maybe in super class " + name);
        }
        if (method == null) {
            List<Class<?>> superClasses = getAllSuperclasses(clazz);
            for (Class<?> clz : superClasses) {
                try {
                    // break runs only when the lookup succeeds. A miss throws and the loop moves
                    // on to the next superclass.
                    method = clz.getDeclaredMethod(name, parameterTypes);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return method;
    }

    /**
     * Get all super classes, or {@code null} if {@code cls} is null
     */
    private static List<Class<?>> getAllSuperclasses(Class<?> cls) {
        // Callers in this class never pass null, because they always use a Class they already
        // resolved.
        if (cls == null) {
            return null;
        }
        final List<Class<?>> classes = new ArrayList<>();
        // The result is ordered nearest first and ends with Object. It is empty for Object itself
        // and for interfaces, since their getSuperclass is null.
        Class<?> superclass = cls.getSuperclass();
        while (superclass != null) {
            classes.add(superclass);
            superclass = superclass.getSuperclass();
        }
        return classes;
    }
}
