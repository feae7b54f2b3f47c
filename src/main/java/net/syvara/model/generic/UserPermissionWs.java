/*
 * Holds one user's mail address with an integer permission code taken from a ViewPermissionType,
 * and gives the pair an ordering, equality and a JSON text form. compareTo and equals both look at
 * mail first and permission code second, while hashCode uses mail alone. Both compareTo and equals
 * call methods on the getters' results, so mail and permission code must be non-null there or a
 * NullPointerException follows.
 */
package net.syvara.model.generic;

import com.google.gson.Gson;

import net.syvara.model.db.ViewPermissionType;

public class UserPermissionWs implements Comparable<UserPermissionWs>{

    private String mail;
    private Integer permissionType;

    public UserPermissionWs() {
    }

    public UserPermissionWs(String mail, ViewPermissionType permissionType) {
        this.mail = mail;
        // Only the numeric value of the enum is kept, and a null permissionType throws a
        // NullPointerException here.
        this.permissionType = permissionType.getVal();
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public Integer getPermissionType() {
        return permissionType;
    }

    /**
     * The int is boxed into the Integer field, so after this call the permission code is never
     * null.
     */
    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    @Override
    public int compareTo(UserPermissionWs o) {
        // ordered by mail, then by permission type: equal only with the same mail and permission type
        int byMail = this.getMail().compareTo(o.getMail());
        // Example: "a@x" with code 1 against "a@x" with code 2 gives byMail 0, so the Integer
        // comparison decides and returns a negative number.
        return byMail != 0 ? byMail : this.getPermissionType().compareTo(o.getPermissionType());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o instanceof UserPermissionWs) {
            UserPermissionWs that = (UserPermissionWs) o;
            // Check for the equality of the mail.
            return (this.getMail().equals(that.getMail()) == true &&
                    // Check for the equality of the permission.
                    this.getPermissionType().equals(that.getPermissionType()) == true) == true ? true : false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mail alone is enough because equal objects always share a mail, so equal objects get
        // equal hashes; a null mail hashes to 0.
        return this.mail == null ? 0 : this.mail.hashCode();
    }

    @Override
    public String toString() {
        return (new Gson()).toJson(this);
    }

}
