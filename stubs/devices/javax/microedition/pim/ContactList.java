// Stand-in for a phone device API: JSR-75 PIM, which MicroEmulator does not provide.
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
