/*
 * XLHolderApi instantiates an implementation by class name and caches the container it returns.
 */
package cn.aldevia.container;

/**
 * 由@Container生成的构造器：cn.aldevia.biz.employee.container.ContainerConstructor$$routeRoot
 */
public interface BANativeContainerConstructor {
    BANativeContainer constructContainer();
}
