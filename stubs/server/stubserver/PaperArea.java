package stubserver;

/** Stub server endpoints of this area (see StubServer). */
public class PaperArea implements StubServer.Area {

	@Override
	public void register(StubServer s) {
	}
}
