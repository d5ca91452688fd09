package com.jd.jr.aks.security.utils;

/**
 * <b>Description:</b>
 *
 * <p>
 * 反射工具：选择构造器(c)或方法(m)，给出参数类型(t)，传参调用(p)
 * </p>
 *
 * <pre>
 * Reflector config = Reflector.of("a.b.Config").c().t().p();
 * config.m("setName").t(String.class).p("name");
 * String v = Reflector.from(Version.class).m("getVersion").t().p();
 * </pre>
 */
public class Reflector {

    private final Class<?> clazz;
    private final Object instance;

    /**
     * The chosen method, or null for the constructor.
     */
    private String method;
    private Class<?>[] types = new Class<?>[0];

    private Reflector(Class<?> clazz, Object instance) {
        this.clazz = clazz;
        this.instance = instance;
    }

    public static Reflector of(String className) throws ClassNotFoundException {
        return from(Class.forName(className));
    }

    public static Reflector from(Class<?> clazz) {
        return new Reflector(clazz, null);
    }

    public Reflector c() {
        this.method = null;
        return this;
    }

    public Reflector m(String name) {
        this.method = name;
        return this;
    }

    public Reflector t(Class<?>... types) {
        this.types = types;
        return this;
    }

    /**
     * A constructor gives a Reflector holding the new instance. A method gives its result, and is
     * called static when no instance is held.
     */
    @SuppressWarnings("unchecked")
    public <T> T p(Object... args) throws Exception {
        if (method == null) {
            return (T) new Reflector(clazz, clazz.getConstructor(types).newInstance(args));
        }
        return (T) clazz.getMethod(method, types).invoke(instance, args);
    }

    public Object getInstance() {
        return instance;
    }
}
