package zaltenix.iasst.push;

/**
 * Defines the interface each push backend implements to attach or detach a user account.
 */
public interface PushClient {

    void bindAccount(String account);
    void unbindAccount(String account);
}
