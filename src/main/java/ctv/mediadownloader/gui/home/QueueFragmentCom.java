/*
 * Interface QueueFragment requires of its host; it declares no methods.
 */
package ctv.mediadownloader.gui.home;

interface QueueFragmentCom {
}
