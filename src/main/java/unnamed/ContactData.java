package unnamed;

/**
 * A phone number read from the phone book, with the name of its owner.
 */
public final class ContactData {
    public final String phone;
    public final String firstName;
    public final String lastName;

    public ContactData(String phone, String firstName, String lastName) {
        this.phone = phone;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContactData)) {
            return false;
        }
        return phone.equals(((ContactData) obj).phone);
    }

    public int hashCode() {
        return phone.hashCode();
    }
}
