package archer.adfplay.object;

/**
 * The config's "fb" entry; the library reads none of its fields.
 */
public class FbSetting {
}
