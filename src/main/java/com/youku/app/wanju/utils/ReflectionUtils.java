/*
 * Wraps Java reflection so callers can load classes by name, read and write public fields, and
 * call methods by name on instances or on classes. Most failures are caught, logged through
 * Logger, and turned into a null or default return. Every method-calling entry point uses one
 * lookup helper, which tries the target class's own declared methods first and then each
 * superclass, nearest first. The found method is made accessible and then invoked. The two
 * WithThrows variants log the failure and rethrow it instead of swallowing it. Parameter-type
 * arrays are either passed in by the caller or built from the runtime classes of the arguments.
 */
package com.youku.app.wanju.utils;

import android.text.TextUtils;

import com.baseproject.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtils {
    /**
     * 根据类的全名来获取类。
     *
     * @param className 类的全名(包名)
     * @return 找到的类或null
     */
    public static Class getClassName(String className) {
        // A null package makes the other overload use className unchanged, so here it must already
        // be the fully qualified name.
        return getClassName(null, className);
    }

    /**
     * 根据类的包名以及类名来获取类。
     *
     * @param packageName 类所在的包名
     * @param className   类的简单类名
     * @return 找到的类或null
     */
    public static Class getClassName(String packageName, String className) {
        Class clazz = null;
        try {
            // An empty or null package adds no prefix; otherwise a dot is appended, so
            // ("java.util", "ArrayList") becomes "java.util.ArrayList".
            if (TextUtils.isEmpty(packageName))
                packageName = "";
            else
                packageName = packageName + ".";

            clazz = Class.forName(packageName + className);
        } catch (Exception e) {
            Logger.e("getClass error:" + e.toString());
        }

        // Stays null when Class.forName fails, for example for an unknown class; the error is only
        // logged.
        return clazz;
    }

    /**
     * 根据类的属性名获取该属性实例。
     *
     * @param object 目标对象
     * @param f 目的属性字段的文字说明
     * @return 获取到的属性实例
     */
    public static Object getProperty(Object object, String f) {
        try {
            Class localClass = object.getClass();
            // getField finds only public fields, including inherited public ones, so a non-public
            // field of that name causes an exception that is logged and answered with null. A null
            // object also ends here, as a logged NullPointerException.
            Field field = localClass.getField(f);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            Logger.e("getProperty error:" + e.toString());
        }

        // Null is returned both for a failure and for a field whose value is null, so callers
        // cannot tell the two apart.
        return null;
    }

    /**
     * 根据类的属性名为该属性设置值。
     *
     * @param object 目标对象
     * @param f      属性名称
     * @param args   属性值
     * @return null
     */
    public static Object setProperty(Object object, String f, Object args) {
        try {
            Class localClass = object.getClass();
            Field field = localClass.getField(f);
            field.setAccessible(true);
            field.set(object, args);
        } catch (Exception e) {
            Logger.e("setProperty error:" + e.toString());
        }

        // Always returns null, whether or not the write succeeded.
        return null;
    }

    /**
     * 得到一个类的静态属性。
     *
     * @param className 类名
     * @param f 目的属性字段的文字说明
     * @return 找到的属性实例或null
     */
    public static Object getStaticProperty(String className, String f) {
        // With no default given, any lookup failure returns null.
        return getStaticProperty(className, f, null);
    }

    /**
     * 得到一个类的静态属性。
     *
     * @param className 类名
     * @param f 目的属性字段的文字说明
     * @param defaulValue 默认值
     *
     * @return 找到的属性实例
     */
    public static Object getStaticProperty(String className, String f, Object defaulValue) {
        try {
            Class clazz = Class.forName(className);
            Field field = clazz.getField(f);
            field.setAccessible(true);
            // For a static field Field.get ignores its argument, so passing the Class object works
            // the same as passing null.
            return field.get(clazz);
        } catch (Exception e) {
            Logger.e("getStaticProperty error:" + e.toString());
        }

        // Reached only after a logged failure, such as an unknown class or a missing public field.
        return defaulValue;
    }

    /**
     * 为一个类的静态属性设置值。
     *
     * @param className 类名
     * @param f 属性名称
     * @param args 属性值
     */
    public static void setStaticProperty(String className, String f, Object args) {
        try {
            Class clazz = Class.forName(className);
            Field field = clazz.getField(f);
            field.setAccessible(true);
            // The receiver is null because the field is static; naming an instance field here
            // fails, and the failure is only logged.
            field.set(null, args);
        } catch (Exception e) {
            Logger.e("setStaticProperty error:" + e.toString());
        }
    }

    /**
     * 根据类实例以及该类的方法名来调用方法。
     *
     * @param targetObject 目标类的实例
     * @param methodName  方法名
     * @return 调用的结果
     */
    public static Object invokeMethod(Object targetObject,
                                      String methodName) {

        Object object = null;
        // A null target returns before any reflection happens; the same check opens every instance
        // invoke variant.
        if (targetObject == null)
            return null;

        try {
            // Null parameter types make getDeclaredMethod look for a method with no parameters. If
            // no class in the chain declares it, the helper returns null and the next line throws;
            // that is caught and logged, so the call returns null.
            Method method = getMethodByAllSuperClass(targetObject.getClass(), methodName, null);
            method.setAccessible(true);
            object = method.invoke(targetObject);
        } catch (Exception e) {
            Logger.e("invokeMethod error:" + e.toString());
            e.printStackTrace();
        }

        return object;
    }

    /**
     * 根据类实例以及该类的方法名来调用方法。
     *
     * @param targetObject 目标类的实例
     * @param methodName  方法名
     * @return 调用的结果
     */
    public static Object invokeMethodWithThrows(Object targetObject,
                                      String methodName)
            throws InvocationTargetException, IllegalAccessException {

        Object object = null;
        if (targetObject == null)
            return null;

        try {
            Method method = getMethodByAllSuperClass(targetObject.getClass(), methodName, null);
            method.setAccessible(true);
            object = method.invoke(targetObject);
        } catch (Exception e) {
            Logger.e("invokeMethod error:" + e.toString());
            e.printStackTrace();
            // Rethrows the caught exception. Unchecked failures, such as the NullPointerException
            // when no method was found, propagate as well as the checked types from Method.invoke.
            throw e;
        }

        return object;
    }

    /**
     * 根据类实例以及该类的方法名来调用方法。
     *
     * @param targetObject 目标类的实例
     * @param methodName  方法名
     * @param args        所需要的参数值
     * @return 调用的结果
     */
    public static Object invokeMethod(Object targetObject,
                                      String methodName,
                                      Object[] args) {

        Object object = null;
        if (targetObject == null)
            return null;

        try {
            Class[] argsClass = null;
            // Null or empty args leave argsClass null, which selects a method that takes no
            // parameters.
            if (args != null && args.length > 0) {
                argsClass = new Class[args.length];
                for (int i = 0, j = args.length; i < j; i++) {
                    // Types come from the runtime classes of the values, so the declared
                    // parameters must equal those classes exactly. An Integer argument matches a
                    // parameter declared as Integer, but not one declared as int or Number. A null
                    // element throws here, which is logged and gives a null result.
                    argsClass[i] = args[i].getClass();
                }
            }

            Method method = getMethodByAllSuperClass(targetObject.getClass(), methodName, argsClass);
            method.setAccessible(true);
            // The result is null for a void method as well as for any failure.
            object = method.invoke(targetObject, args);
        } catch (Exception e) {
            Logger.e("invokeMethod error:" + e.toString());
        }

        return object;
    }

    /**
     * 根据类实例以及该类的方法名来调用方法。
     *
     * @param targetObject 目标类的实例
     * @param methodName   方法名
     * @param argsClass    所需要的参数类
     * @param args        所需要的参数值
     * @return 调用的结果
     */
    public static Object invokeMethod(Object targetObject,
                                      String methodName,
                                      Class[] argsClass,
                                      Object[] args) {
        Object object = null;

        if (targetObject == null)
            return null;

        try {
            // The caller's argsClass drives matching, which can find primitive or supertype
            // parameters that the args-only variant cannot. argsClass and args must agree in
            // length and order.
            Method method = getMethodByAllSuperClass(targetObject.getClass(), methodName, argsClass);
            method.setAccessible(true);
            object = method.invoke(targetObject, args);
        } catch (Exception e) {
            Logger.e("invokeMethod error:" + e.toString());
        }

        return object;
    }

    /**
     * 根据类实例以及该类的方法名来调用方法。
     *
     * @param targetObject 目标类的实例
     * @param methodName   方法名
     * @param argsClass    所需要的参数类
     * @param args        所需要的参数值
     * @return 调用的结果
     */
    public static Object invokeMethodWithThrows(Object targetObject,
                                      String methodName,
                                      Class[] argsClass,
                                      Object[] args)
            throws InvocationTargetException, IllegalAccessException {
        Object object = null;

        if (targetObject == null)
            return null;

        try {
            Method method = getMethodByAllSuperClass(targetObject.getClass(), methodName, argsClass);
            method.setAccessible(true);
            object = method.invoke(targetObject, args);
        } catch (Exception e) {
            Logger.e("invokeMethod error:" + e.toString());
            // Unlike the no-argument WithThrows variant, this one rethrows without printing the
            // stack trace first.
            throw e;
        }

        return object;
    }

    /**
     * 根据类名以及方法名调用静态方法。
     *
     * @param className 静态方法所在的类的类名
     * @param methodName 静态方法名
     * @return 方法调用的结果
     */
    public static Object invokeStaticMethod(String className, String methodName) {
        Object object = null;

        try {
            Class objClass = Class.forName(className);
            if (objClass == null)
                return null;

            Method method = getMethodByAllSuperClass(objClass, methodName, null);
            method.setAccessible(true);
            // With a null receiver the found method must be static; otherwise invoke throws, and
            // the error is logged with a null result.
            object = method.invoke(null);
        } catch (Exception e) {
            Logger.e("invokeStaticMethod error:" + e.toString());
        }

        return object;
    }

    /**
     * 根据类名以及方法名比调用静态方法。
     *
     * @param className  静态方法所在的类的类名
     * @param methodName 静态方法名
     * @param args        所需要的参数值
     * @return 方法调用的结果
     */
    public static Object invokeStaticMethod(String className,
                                            String methodName,
                                            Object[] args) {
        Object object = null;

        try {
            Class objClass = Class.forName(className);

            Class[] argsClass = null;
            // Builds the parameter types from the arguments, as the instance variant does, with
            // the same exact-runtime-class rule.
            if (args != null && args.length > 0) {
                argsClass = new Class[args.length];
                for (int i = 0, j = args.length; i < j; i++) {
                    argsClass[i] = args[i].getClass();
                }
            }

            Method method = getMethodByAllSuperClass(objClass, methodName, argsClass);
            method.setAccessible(true);
            object = method.invoke(null, args);
        } catch (Exception e) {
            Logger.e("invokeStaticMethod error:" + e.toString());
        }

        return object;
    }

    /**
     * 根据类名以及方法名比调用静态方法。
     *
     * @param className  静态方法所在的类的类名
     * @param methodName 静态方法名
     * @param argsClass   所需要的参数类
     * @param args        所需要的参数值
     * @return 方法调用的结果
     */
    public static Object invokeStaticMethod(String className,
                                            String methodName,
                                            Class[] argsClass,
                                            Object[] args) {
        Object object = null;

        try {
            Class objClass = Class.forName(className);
            Method method = getMethodByAllSuperClass(objClass, methodName, argsClass);
            method.setAccessible(true);
            // Because the caller supplies the types, this static call can match primitive
            // parameters.
            object = method.invoke(null, args);
        } catch (Exception e) {
            Logger.e("invokeStaticMethod error:" + e.toString());
        }

        return object;
    }

    /**
     * 先在类本身查找声明的方法，找不到时依次在其所有父类中查找。
     *
     * @return 找到的方法或null
     */
    private static Method getMethodByAllSuperClass(Class<?> clazz,
                                                   String name,
                                                   Class<?>[] parameterTypes) {
        try {
            // getDeclaredMethod sees methods of any visibility, but only those declared on this
            // exact class. Inherited methods need the superclass walk below.
            return clazz.getDeclaredMethod(name, parameterTypes);
        } catch (Exception e) {
            Logger.d("NoSuchMethodException: maybe in super class "+name);
        }

        // Interfaces are not part of this chain, so a method declared only in an interface is not
        // found.
        List<Class<?>> classes = getAllSuperclasses(clazz);
        for (Class<?> clz:classes) {
            try {
                // The first superclass that declares a match wins, so an override nearer the class
                // hides one further up.
                return clz.getDeclaredMethod(name, parameterTypes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null means the name and parameter types matched nothing; every caller then fails at
        // setAccessible.
        return null;
    }

    /**
     * Gets a List of superclasses for the given class.
     *
     * @param cls  the class to look up, may be <code>null</code>
     * @return the List of superclasses in order going up from this one
     *         <code>null</code> if null input
     */
    private static List<Class<?>> getAllSuperclasses(Class<?> cls) {
        if (cls == null)
            return null;

        final List<Class<?>> classes = new ArrayList<>();
        // Starts from the direct superclass, so the class itself is not in the list. For ArrayList
        // the result is AbstractList, AbstractCollection, Object; for Object or an interface the
        // list is empty.
        Class<?> superclass = cls.getSuperclass();

        while (superclass != null) {
            classes.add(superclass);
            superclass = superclass.getSuperclass();
        }

        return classes;
    }
}
