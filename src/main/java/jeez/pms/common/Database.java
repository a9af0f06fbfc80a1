/*
 * Serializes one login database entry with its remembered users. The users list is transient and
 * is written by hand. Since Users has no getters, UserName and Password are read from it by
 * reflection. Only those two fields survive a save and reload. A null list and an empty list stay
 * distinct.
 */
package jeez.pms.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Users;

/** One company database of the login list with the users remembered for it. */
public class Database implements Serializable {
    private static final long serialVersionUID = 1L;

    private String DbName;
    private transient List<Users> users;

    public String getDbName() { return DbName; }
    public void setDbName(String dbName) { DbName = dbName; }
    public List<Users> getUsers() { return users; }
    public void setUsers(List<Users> users) { this.users = users; }

    /** the bean Users has setters only */
    static String userName(Users u) { return field(u, "UserName"); }
    static String password(Users u) { return field(u, "Password"); }

    /**
     * Returns null when the field is missing or cannot be read. That null is then written and read
     * back as the value.
     */
    private static String field(Users u, String name) {
        try {
            Field f = Users.class.getDeclaredField(name);
            f.setAccessible(true);
            return (String) f.get(u);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The -1 marks a null list, which readObject restores as null. For example, two users give
        // the count 2 followed by four strings: name, password, name, password.
        out.writeInt(users == null ? -1 : users.size());
        if (users != null) {
            for (Users u : users) {
                out.writeObject(userName(u));
                out.writeObject(password(u));
            }
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int n = in.readInt();
        if (n >= 0) {
            // The count read here must match what writeObject wrote, and the strings must be read
            // in the same name-then-password order.
            users = new ArrayList<Users>();
            for (int i = 0; i < n; i++) {
                Users u = new Users();
                u.setUserName((String) in.readObject());
                u.setPassword((String) in.readObject());
                users.add(u);
            }
        }
    }
}
