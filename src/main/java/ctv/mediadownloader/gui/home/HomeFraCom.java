/*
 * Host callback that opens a URL; HomeActivity shows the web screen.
 */
package ctv.mediadownloader.gui.home;

interface HomeFraCom {
  void loadWeb( String url );
}
