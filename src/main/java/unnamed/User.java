package unnamed;

import java.util.Vector;

/**
 * Information about a person known to application.
 */
public class User {

    public static final Long ZERO = new Long(0);

    private static Vector primaryLabels;

    public final Long userId;
    private static Vector secondaryLabels;

    private Long serverId;

    private String content;

    private ItemLines[] layout;

    private String tag;

    private String nickname;

    private boolean active;

    private int rank = -1;

    private String bio;

    private int[] colorRgb;

    private Long parentId;

    private Long groupId;

    private String title;

    private String avatar;

    private String description;

    private String location;

    private int score = -1;

    private int experience = -1;

    private int health = -1;

    private int limit = -1;

    private int progress = -1;

    private int enabled = -1;

    private int quantity = -1;

    private int pending = -1;

    private static Long currentUserId = null;

    private boolean visited;

    public User(Long id) {

        this.userId = id;

        if (primaryLabels == null) {

            primaryLabels = buildLabels(true);
            secondaryLabels = buildLabels(false);
        }
    }


    public final Long getServerId() {
        return serverId;
    }

    public final void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public final String getContent() {

        if (content == null) {

            return "";
        }

        return content;
    }

    public final void setContent(String text) {

        StringBuffer sb = new StringBuffer();

        // line breaks are dropped
        for (int i = 0; i < text.length(); i++) {
            char ch;

            if ((ch = text.charAt(i)) == '\n' || ch == '\r') {

                continue;
            }

            sb.append(ch);
        }

        content = sb.toString().trim();

        layout = new ItemLines[]{ new ItemLines(Config.toArray(

            RichText.tokenize(content, (byte) 1)), FontManager.getSystemFont(2))};
    }

    public final ItemLines[] getLayout() {
        return layout;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String var) {
        this.tag = var;
    }

    public final String getNickname()
    {
        return nickname;
    }


    public final void setNickname(String nickname)
    {
        this.nickname = nickname;
    }


    public final boolean isActive()
    {
        if (active) {

            return true;
        }
        return false;
    }


    public final void setActive(boolean active)
    {
        this.active = active;
    }


    public final int getRank()
    {
        return rank;
    }


    public final void setRank(int rank)
    {
        this.rank = rank;
    }


    public final String getBio()
    {
        return bio;
    }


    public final void setBio(String data)
    {
        this.bio = MessageFormatter.replaceAllOccurrences(data, "\r", "");
    }


    public final void setColorRgb(int[] colorRgb)
    {
        this.colorRgb = new int[] {

            colorRgb[0], colorRgb[1], colorRgb[2]};
    }


    public final int[] getColorRgb()
    {
        return colorRgb;
    }


    public final boolean matchesDisplay()
    {
        int[] colorRgb2;

        if((colorRgb2 = this.colorRgb) != null) {

            return Config.currentDay == colorRgb2[2] &&
                Config.currentMonth == colorRgb2[1];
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
        return userId.equals(currentUserId);
    }


    public final void setTitle(String title)
    {
        this.title = title;
    }


    public final String getTitle()
    {
        return title;
    }


    public final String getDescription()
    {
        return description;
    }


    public final void setDescription(String text)
    {
        this.description = MessageFormatter.replaceAllOccurrences(text, "\r", "");
    }


    public final String getLocation()
    {
        return location;
    }


    public final void setLocation(String location)
    {
        this.location = location;
    }


    public final int getScore()
    {
        return score;
    }


    public final void setScore(int score)
    {
        this.score = score;
    }


    public final void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }


    public final String getAvatar()
    {
        return avatar;
    }


    public final Long getParentId()
    {
        return parentId;
    }


    public final void setParentId(Long parentId)
    {
        this.parentId = parentId;
    }


    public final Long getGroupId()
    {
        return groupId;
    }


    public final void setGroupId(Long groupId)
    {
        this.groupId = groupId;
    }


    public final int getExperience()
    {
        return experience;
    }


    public final void setExperience(int experience)
    {
        this.experience = experience;
    }


    public final void setPending(int pending)
    {
        this.pending = pending;
    }


    public final int getPending()
    {
        return Math.max(pending, 0);
    }


    public final int getHealth()
    {
        return Math.max(health, 0);
    }


    public final void setHealth(int health)
    {
        this.health = health;
    }


    public final void setLimit(int limit)
    {
        this.limit = limit;
    }


    public final int getLimit()
    {
        return limit;
    }


    public final void setProgress(int progress)
    {
        this.progress = progress;
    }


    public final int getProgress()
    {
        return progress;
    }


    public final int getEnabled()
    {
        Conversation currentDialog = DataManager.getInstance().getCurrentUser();

        if (currentDialog != null && currentDialog.hasMember(userId)) {
            if(

                DataManager.getInstance()

                    .isActive(userId))

                return 1;

                return 0;

            }

        return enabled;
    }


    public final void setEnabled(boolean enabled)
    {
        Conversation currentDialog;

        if((currentDialog = DataManager.getInstance().getCurrentUser())

            != null && currentDialog.hasMember(userId)) {

            DataManager.getInstance().setActive(userId, enabled);
            return;
        }
        this.enabled = enabled ? 1 : 0;
    }


    public final int getQuantity()
    {
        return this.quantity < 0 ? 0 : quantity;
    }


    public final void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }


    public final boolean isVisited()
    {
        return this.visited;
    }


    public final void setVisited(boolean visited) {
        this.visited = visited;
    }


    // the account was deleted (isVisited); such users are sorted after the others
    public final boolean markDone()
    {
        return isVisited();
    }


    /**
     * Copies the set fields of a user with the same id into this one.
     *
     * @return whether any field changed
     */
    public final boolean mergeFrom(User other) {
        boolean change = false;

        if (!userId.equals(other.userId)) {

            throw new IllegalArgumentException();
        }

        if (other.enabled != -1

            && other.enabled != enabled) {

            enabled = other.enabled;

            change = true;
        }

        if (other.serverId != null

            && !other.serverId.equals(serverId)) {

            serverId = other.serverId;

            change = true;
        }

        if ((other.content != null)

            && !other.content.equals(content)) {


            if(other.layout != null) {

                layout = other.layout;

                content = other.content;
            }
            else {
                setContent(other.content);
            }

            change |= true;
        }

        if(other.tag != null && !other.tag.equals(tag)) {

            tag = other.tag;
            change |= true;
        }

        if(other.nickname != null && !other.nickname.equals(nickname)) {

            nickname = other.nickname;
            change |= true;
        }

        active = other.active;

        if(other.rank > -1 && other.rank != rank && other.colorRgb == null) {

            rank = other.rank;
            change |= true;
        }

        if(other.bio != null && !other.bio.equals(bio)) {

            bio = other.bio;
            change |= true;
        }

        if(other.colorRgb != null && !other.colorRgb.equals(colorRgb)) {

            colorRgb = other.colorRgb;
            // the age was counted from that birth date: it changes with it
            rank = other.rank;
            change |= true;
        }

        if(other.parentId != null && !other.parentId.equals(parentId)) {

            parentId = other.parentId;
            change |= true;
        }
        if(other.groupId != null && !other.groupId.equals(groupId)) {

            groupId = other.groupId;
            change |= true;
        }

        if(other.title != null && !other.title.equals(title)) {

            title = other.title;
            change |= true;
        }
        if(other.avatar != null && !other.avatar.equals(avatar)) {

            avatar = other.avatar;
            change |= true;
        }
        if(other.description != null && !other.description.equals(description)) {

            description = other.description;
            change |= true;
        }
        if(other.location != null && !other.location.equals(location)) {

            location = other.location;
            change |= true;
        }

        if(other.score != -1 && other.score != score) {

            score = other.score;
            change |= true;
        }

        if(other.experience > -1 && other.experience != experience) {

            experience = other.experience;
            change |= true;
        }

        if(other.health > -1 && other.health != health) {

            health = other.health;
            change |= true;
        }
        if(other.limit > -1 && other.limit > limit) {

            limit = other.limit;
            change |= true;
        }
        if(other.progress > -1 && other.progress > progress) {

            progress = other.progress;
            change |= true;
        }
        if(other.quantity > -1 && other.quantity > quantity) {

            quantity = other.quantity;
            change |= true;
        }

        if(other.pending > -1 && other.pending != pending) {

            pending = other.pending;
            change |= true;
        }

        return change;
    }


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


    public String toString()
    {
        return new StringBuffer()

            .append("user#")
            .append(userId)
            .toString();
    }


    private static Vector buildLabels(boolean flag)
    {
        Vector vector = new Vector();
        MainController controller = MainController.getInstance();
        vector.addElement(controller.getString(276));

        if (flag) {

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

        if (flag) {

            vector.addElement(controller.getString(282));
        } else {

            vector.addElement(controller.getString(286));
        }
        return vector;
    }


    public static Vector getLabels(boolean flag)
    {
        if (flag) {

            return primaryLabels;
        }
        return secondaryLabels;
    }


    public static String getLabelText(int index)
    {
        switch (index) {

            case 1:
                return (String)primaryLabels.elementAt(1);

            case 2:
                return (String)primaryLabels.elementAt(2);

            case 3:
                return (String)primaryLabels.elementAt(3);

            case 6:
                return (String)secondaryLabels.elementAt(1);

            case 7:
                return (String)secondaryLabels.elementAt(2);

            case 8:
                return (String)secondaryLabels.elementAt(3);

            case 9:
                return (String)primaryLabels.elementAt(6);

            case 10:
                return (String)secondaryLabels.elementAt(6);

            default:
                return (String)primaryLabels.elementAt(index);
        }
    }


    public static int getLabelIndex(String text)
    {
        int id = 0;

        if (text == null) {

            return 0;
        }

        if (text.equals(primaryLabels.elementAt(1))) {

            id = 1;

        } else if (text.equals(primaryLabels.elementAt(2))) {

            id = 2;

        } else if (text.equals(primaryLabels.elementAt(3))) {

            id = 3;

        } else if (text.equals(primaryLabels.elementAt(4))) {

            id = 4;

        } else if (text.equals(primaryLabels.elementAt(5))) {

            id = 5;

        } else if (text.equals(secondaryLabels.elementAt(1))) {

            id = 6;

        } else if (text.equals(secondaryLabels.elementAt(2))) {

            id = 7;

        } else if (text.equals(secondaryLabels.elementAt(3))) {

            id = 8;

        } else if (text.equals(primaryLabels.elementAt(6))) {

            id = 9;

        } else if (text.equals(secondaryLabels.elementAt(6))) {

            id = 10;

        }

        return id;
    }


    public final boolean isBlank()
    {
        if (serverId != null) {

            return false;
        }

        if (content != null) {

            return false;
        }

        if (tag != null) {

            return false;
        }

        if (nickname != null) {

            return false;
        }

        if (rank != -1) {

            return false;
        }

        if (bio != null) {

            return false;
        }

        if (colorRgb != null) {

            return false;
        }

        if (parentId != null) {

            return false;
        }

        if (groupId != null) {

            return false;
        }

        if (title != null) {

            return false;
        }

        if (avatar != null) {

            return false;
        }

        if (description != null) {

            return false;
        }

        if (location != null) {

            return false;
        }

        if (score != -1) {

            return false;
        }

        if (experience != -1) {

            return false;
        }
        if (health != -1) {

            return false;
        }
        if (limit != -1) {

            return false;
        }
        if (progress != -1) {

            return false;
        }

        if (enabled != -1) {

            return false;
        }
        if (quantity != -1) {

            return false;
        }
        if (pending != -1) {

            return false;
        }
        return true;
    }
}
