/*
 * Holds a person's profile, keyed by a Long id, with unset fields marked by null or -1. mergeFrom
 * copies only the fields another copy carries, and isBlank reports whether any field is set.
 * Equality, hash code and text form depend on the id alone. Two static label vectors, built by the
 * first constructor call, turn relationship codes into text and back through getLabelText and
 * getLabelIndex, so those static methods need a User to have been created first. For members of
 * the conversation that DataManager returns from getCurrentUser, the online state is read and
 * written through DataManager rather than the field.
 */
package unnamed;

import java.util.Vector;

/**
 * Information about a person known to application.
 */
public class User {

    public static final Long ZERO = new Long(0);

    /**
     * Relationship labels for the male form, shared by every instance and filled together with
     * femaleRelationships.
     */
    private static Vector maleRelationships;

    public final Long userId;
    private static Vector femaleRelationships;

    private Long photoId;

    private String name;

    private ItemLines[] layout;

    private String firstName;

    private String lastName;

    private boolean male;

    /**
     * -1 marks an unknown value here and in the int fields below; mergeFrom skips it in the
     * source, and isBlank counts it as unset.
     */
    private int age = -1;

    private String bio;

    /**
     * A copy of the birth date, with the month at index 1 and the day at index 2, as isBirthday
     * reads them.
     */
    private int[] birthDate;

    private Long registrationTime;

    private Long lastSeen;

    private String city;

    private String region;

    private String about;

    private String interests;

    private int relationship = -1;

    private int experience = -1;

    private int meetingCount = -1;

    private int votesFor = -1;

    private int votesAgainst = -1;

    private int onlineState = -1;

    private int giftCount = -1;

    private int points = -1;

    /**
     * Shared by all instances; isCurrentUser compares each user's id with it.
     */
    private static Long currentUserId = null;

    private boolean deleted;

    public User(Long id) {

        this.userId = id;

        // Only the first construction builds the labels, so MainController must be able to supply
        // strings by then.
        if (maleRelationships == null) {

            maleRelationships = buildLabels(true);
            femaleRelationships = buildLabels(false);
        }
    }


    public final Long getPhotoId() {
        return photoId;
    }

    public final void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public final String getName() {

        // An unset name reads as an empty string.
        if (name == null) {

            return "";
        }

        return name;
    }

    /**
     * Text must not be null. Carriage returns and line feeds are dropped before trimming, so "
     * Ann\r\nLee " becomes "AnnLee", and the layout is rebuilt from the cleaned name.
     */
    public final void setName(String text) {

        StringBuffer sb = new StringBuffer();

        // line breaks are dropped
        for (int i = 0; i < text.length(); i++) {
            char ch;

            if ((ch = text.charAt(i)) == '\n' || ch == '\r') {

                continue;
            }

            sb.append(ch);
        }

        name = sb.toString().trim();

        layout = new ItemLines[]{ new ItemLines(Config.toArray(

            RichText.tokenize(name, (byte) 1)), FontManager.getSystemFont(2))};
    }

    public final ItemLines[] getLayout() {
        return layout;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final String getLastName()
    {
        return lastName;
    }


    public final void setLastName(String lastName)
    {
        this.lastName = lastName;
    }


    public final boolean isMale()
    {
        if (male) {

            return true;
        }
        return false;
    }


    public final void setMale(boolean male)
    {
        this.male = male;
    }


    public final int getAge()
    {
        return age;
    }


    public final void setAge(int age)
    {
        this.age = age;
    }


    public final String getBio()
    {
        return bio;
    }


    public final void setBio(String data)
    {
        this.bio = MessageFormatter.replaceAllOccurrences(data, "\r", "");
    }


    /**
     * Only the first three entries are copied, so the caller's array needs at least three, and
     * later changes to that array do not reach this user.
     */
    public final void setBirthDate(int[] birthDate)
    {
        this.birthDate = new int[] {

            birthDate[0], birthDate[1], birthDate[2]};
    }


    public final int[] getBirthDate()
    {
        return birthDate;
    }


    public final boolean isBirthday()
    {
        int[] date;

        // Without a birth date, no day counts as a birthday. Otherwise the date must match
        // Config's current day and month.
        if((date = this.birthDate) != null) {

            return Config.currentDay == date[2] &&
                Config.currentMonth == date[1];
        }
        return false;
    }


    public static void setCurrentUserId(Long userId)
    {
        User.currentUserId = userId;
    }


    public static Long getCurrentUserId()
    {
        return currentUserId;
    }


    public final boolean isCurrentUser()
    {
        // False while no current user id has been set, because equals gets null.
        return userId.equals(currentUserId);
    }


    public final void setCity(String city)
    {
        this.city = city;
    }


    public final String getCity()
    {
        return city;
    }


    public final String getAbout()
    {
        return about;
    }


    public final void setAbout(String text)
    {
        this.about = MessageFormatter.replaceAllOccurrences(text, "\r", "");
    }


    public final String getInterests()
    {
        return interests;
    }


    public final void setInterests(String interests)
    {
        this.interests = interests;
    }


    public final int getRelationship()
    {
        return relationship;
    }


    public final void setRelationship(int relationship)
    {
        this.relationship = relationship;
    }


    public final void setRegion(String region)
    {
        this.region = region;
    }


    public final String getRegion()
    {
        return region;
    }


    public final Long getRegistrationTime()
    {
        return registrationTime;
    }


    public final void setRegistrationTime(Long registrationTime)
    {
        this.registrationTime = registrationTime;
    }


    public final Long getLastSeen()
    {
        return lastSeen;
    }


    public final void setLastSeen(Long lastSeen)
    {
        this.lastSeen = lastSeen;
    }


    public final int getExperience()
    {
        return experience;
    }


    public final void setExperience(int experience)
    {
        this.experience = experience;
    }


    public final void setPoints(int points)
    {
        this.points = points;
    }


    /**
     * An unknown -1 reads as 0. getMeetingCount and getGiftCount clamp the same way.
     */
    public final int getPoints()
    {
        return Math.max(points, 0);
    }


    public final int getMeetingCount()
    {
        return Math.max(meetingCount, 0);
    }


    public final void setMeetingCount(int meetingCount)
    {
        this.meetingCount = meetingCount;
    }


    public final void setVotesFor(int votesFor)
    {
        this.votesFor = votesFor;
    }


    public final int getVotesFor()
    {
        return votesFor;
    }


    public final void setVotesAgainst(int votesAgainst)
    {
        this.votesAgainst = votesAgainst;
    }


    public final int getVotesAgainst()
    {
        return votesAgainst;
    }


    /**
     * For a member of the current conversation the result is 1 or 0, from DataManager. For anyone
     * else it is the stored state, which is -1 if it was never set.
     */
    public final int getOnlineState()
    {
        Conversation currentDialog = DataManager.getInstance().getCurrentUser();

        if (currentDialog != null && currentDialog.hasMember(userId)) {
            if(

                DataManager.getInstance()

                    .isActive(userId))

                return 1;

                return 0;

            }

        return onlineState;
    }


    /**
     * For members of the current conversation, only DataManager is updated and onlineState keeps
     * its old value.
     */
    public final void setOnline(boolean online)
    {
        Conversation currentDialog;

        if((currentDialog = DataManager.getInstance().getCurrentUser())

            != null && currentDialog.hasMember(userId)) {

            DataManager.getInstance().setActive(userId, online);
            return;
        }
        this.onlineState = online ? 1 : 0;
    }


    public final int getGiftCount()
    {
        return this.giftCount < 0 ? 0 : giftCount;
    }


    public final void setGiftCount(int giftCount)
    {
        this.giftCount = giftCount;
    }


    public final boolean isDeleted()
    {
        return this.deleted;
    }


    public final void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }


    // the account was deleted (isDeleted); such users are sorted after the others
    public final boolean isSortedLast()
    {
        return isDeleted();
    }


    /**
     * Copies the set fields of a user with the same id into this one.
     *
     * @return whether any field changed
     */
    public final boolean mergeFrom(User other) {
        boolean change = false;

        // Merging two different people is refused with an IllegalArgumentException before anything
        // is copied.
        if (!userId.equals(other.userId)) {

            throw new IllegalArgumentException();
        }

        // The source's raw onlineState field is used here, not getOnlineState, so the conversation
        // rule does not apply.
        if (other.onlineState != -1

            && other.onlineState != onlineState) {

            onlineState = other.onlineState;

            change = true;
        }

        if (other.photoId != null

            && !other.photoId.equals(photoId)) {

            photoId = other.photoId;

            change = true;
        }

        if ((other.name != null)

            && !other.name.equals(name)) {


            // A ready layout is taken together with the name; without one, setName rebuilds it,
            // and its cleaning can leave a name that differs from the source's.
            if(other.layout != null) {

                layout = other.layout;

                name = other.name;
            }
            else {
                setName(other.name);
            }

            change |= true;
        }

        if(other.firstName != null && !other.firstName.equals(firstName)) {

            firstName = other.firstName;
            change |= true;
        }

        if(other.lastName != null && !other.lastName.equals(lastName)) {

            lastName = other.lastName;
            change |= true;
        }

        // The male flag is always copied and never counts as a change, because false cannot be
        // told apart from unset.
        male = other.male;

        // Age is taken on its own only when the source has no birth date; otherwise the birth date
        // step below sets it.
        if(other.age > -1 && other.age != age && other.birthDate == null) {

            age = other.age;
            change |= true;
        }

        if(other.bio != null && !other.bio.equals(bio)) {

            bio = other.bio;
            change |= true;
        }

        if(other.birthDate != null && !other.birthDate.equals(birthDate)) {

            birthDate = other.birthDate;
            // the age was counted from that birth date: it changes with it
            age = other.age;
            change |= true;
        }

        if(other.registrationTime != null && !other.registrationTime.equals(registrationTime)) {

            registrationTime = other.registrationTime;
            change |= true;
        }
        if(other.lastSeen != null && !other.lastSeen.equals(lastSeen)) {

            lastSeen = other.lastSeen;
            change |= true;
        }

        if(other.city != null && !other.city.equals(city)) {

            city = other.city;
            change |= true;
        }
        if(other.region != null && !other.region.equals(region)) {

            region = other.region;
            change |= true;
        }
        if(other.about != null && !other.about.equals(about)) {

            about = other.about;
            change |= true;
        }
        if(other.interests != null && !other.interests.equals(interests)) {

            interests = other.interests;
            change |= true;
        }

        if(other.relationship != -1 && other.relationship != relationship) {

            relationship = other.relationship;
            change |= true;
        }

        if(other.experience > -1 && other.experience != experience) {

            experience = other.experience;
            change |= true;
        }

        if(other.meetingCount > -1 && other.meetingCount != meetingCount) {

            meetingCount = other.meetingCount;
            change |= true;
        }
        // Votes and gift counts only grow. With 5 stored and 3 in the source, 5 stays and no
        // change is reported.
        if(other.votesFor > -1 && other.votesFor > votesFor) {

            votesFor = other.votesFor;
            change |= true;
        }
        if(other.votesAgainst > -1 && other.votesAgainst > votesAgainst) {

            votesAgainst = other.votesAgainst;
            change |= true;
        }
        if(other.giftCount > -1 && other.giftCount > giftCount) {

            giftCount = other.giftCount;
            change |= true;
        }

        if(other.points > -1 && other.points != points) {

            points = other.points;
            change |= true;
        }

        return change;
    }


    /**
     * Matches any User, subclasses included, with an equal id, which keeps it consistent with
     * hashCode.
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof User)) {
            return false;
        }

        return userId.equals(

            ((User)object).userId);
    }


    public int hashCode()
    {
        return userId.hashCode();
    }


    /**
     * Id 42 gives "user#42".
     */
    public String toString()
    {
        return new StringBuffer()

            .append("user#")
            .append(userId)
            .toString();
    }


    /**
     * Builds seven labels: index 0 and indexes 4 and 5 are shared strings, while indexes 1 to 3
     * and 6 take male or female strings. getLabelText and getLabelIndex rely on this order.
     */
    private static Vector buildLabels(boolean male)
    {
        Vector vector = new Vector();
        MainController controller = MainController.getInstance();
        vector.addElement(controller.getString(276));

        if (male) {

            vector.addElement(controller.getString(279));
            vector.addElement(controller.getString(280));
            vector.addElement(controller.getString(281));
        } else {

            vector.addElement(controller.getString(283));
            vector.addElement(controller.getString(284));
            vector.addElement(controller.getString(285));
        }

        vector.addElement(controller.getString(277));
        vector.addElement(controller.getString(278));

        if (male) {

            vector.addElement(controller.getString(282));
        } else {

            vector.addElement(controller.getString(286));
        }
        return vector;
    }


    public static Vector getLabels(boolean male)
    {
        if (male) {

            return maleRelationships;
        }
        return femaleRelationships;
    }


    /**
     * Codes 1 to 3 and 9 read male entries 1 to 3 and 6; codes 6 to 8 and 10 read female entries 1
     * to 3 and 6. Codes 0, 4 and 5 fall to the default, and any code above 6 that is not listed
     * throws from elementAt.
     */
    public static String getLabelText(int index)
    {
        switch (index) {

            case 1:
                return (String)maleRelationships.elementAt(1);

            case 2:
                return (String)maleRelationships.elementAt(2);

            case 3:
                return (String)maleRelationships.elementAt(3);

            case 6:
                return (String)femaleRelationships.elementAt(1);

            case 7:
                return (String)femaleRelationships.elementAt(2);

            case 8:
                return (String)femaleRelationships.elementAt(3);

            case 9:
                return (String)maleRelationships.elementAt(6);

            case 10:
                return (String)femaleRelationships.elementAt(6);

            default:
                return (String)maleRelationships.elementAt(index);
        }
    }


    /**
     * The inverse of getLabelText. Null or an unmatched text gives 0, and male entries are checked
     * first, so a text that both forms share maps to the male code. For example, the text for code
     * 7 returns 7 unless a male entry from 1 to 5 has the same text.
     */
    public static int getLabelIndex(String text)
    {
        int id = 0;

        if (text == null) {

            return 0;
        }

        if (text.equals(maleRelationships.elementAt(1))) {

            id = 1;

        } else if (text.equals(maleRelationships.elementAt(2))) {

            id = 2;

        } else if (text.equals(maleRelationships.elementAt(3))) {

            id = 3;

        } else if (text.equals(maleRelationships.elementAt(4))) {

            id = 4;

        } else if (text.equals(maleRelationships.elementAt(5))) {

            id = 5;

        } else if (text.equals(femaleRelationships.elementAt(1))) {

            id = 6;

        } else if (text.equals(femaleRelationships.elementAt(2))) {

            id = 7;

        } else if (text.equals(femaleRelationships.elementAt(3))) {

            id = 8;

        } else if (text.equals(maleRelationships.elementAt(6))) {

            id = 9;

        } else if (text.equals(femaleRelationships.elementAt(6))) {

            id = 10;

        }

        return id;
    }


    /**
     * True only when every profile field is still at its unset null or -1. The male and deleted
     * flags are not checked.
     */
    public final boolean isBlank()
    {
        if (photoId != null) {

            return false;
        }

        if (name != null) {

            return false;
        }

        if (firstName != null) {

            return false;
        }

        if (lastName != null) {

            return false;
        }

        if (age != -1) {

            return false;
        }

        if (bio != null) {

            return false;
        }

        if (birthDate != null) {

            return false;
        }

        if (registrationTime != null) {

            return false;
        }

        if (lastSeen != null) {

            return false;
        }

        if (city != null) {

            return false;
        }

        if (region != null) {

            return false;
        }

        if (about != null) {

            return false;
        }

        if (interests != null) {

            return false;
        }

        if (relationship != -1) {

            return false;
        }

        if (experience != -1) {

            return false;
        }
        if (meetingCount != -1) {

            return false;
        }
        if (votesFor != -1) {

            return false;
        }
        if (votesAgainst != -1) {

            return false;
        }

        if (onlineState != -1) {

            return false;
        }
        if (giftCount != -1) {

            return false;
        }
        if (points != -1) {

            return false;
        }
        return true;
    }
}
