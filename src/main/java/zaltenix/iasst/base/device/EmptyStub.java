/*
 * Declares an empty public class with no fields or methods.
 */
package zaltenix.iasst.base.device;

public class EmptyStub {
}
