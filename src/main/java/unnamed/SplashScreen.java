package unnamed;

/**
 * Splash screen showing centered splash and domain images, with a loading image and progress bar
 * along the bottom.
 */
public final class SplashScreen extends Container {

	private Tracer tracker;
	private ActionHandle trackerSession;

	private ProgressBar progressBar;

	private EncodedImage splashImage = null;
	private EncodedImage domainImage = null;
	private EncodedImage loadingImage = null;

	private WidgetContainer loadingPanel;

	private boolean ready;

	public SplashScreen(int mode) {
		// A failed open skips the images after it; construction still goes on.
		try {
			this.splashImage = EncodedImage.open("/splash.png");
			this.domainImage = EncodedImage.open("/domain.png");
			this.loadingImage = EncodedImage.open("/loading.png");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		setScrollable(false);
		setLayout(new BorderLayout());
		getStyle().setBackgroundColor(15859673);
		ScrollingLabel splashLabel = new ScrollingLabel();
		splashLabel.disableScroll();
		Style splashStyle = splashLabel.getStyle();
		splashStyle.setTextAlignment(4);
		splashStyle.setTransparency((byte) 0);
		splashStyle.setPaddingSide(1, getSpacing(1));
		splashLabel.setIcon(this.splashImage);
		FlowLayout layout = new FlowLayout((byte) 0);
		layout.centerHorizontally();
		layout.centerVertically();
		WidgetContainer container = new WidgetContainer(layout);
		container.setScrollVisible(false);
		WidgetContainer centerColumn = new WidgetContainer(new BoxLayoutManager(2));
		centerColumn.addChild(splashLabel);
		ScrollingLabel domainLabel = new ScrollingLabel();
		domainLabel.disableScroll();
		Style domainStyle = domainLabel.getStyle();
		domainStyle.setTransparency((byte) 0);
		domainStyle.setTextAlignment(4);
		domainLabel.setIcon(this.domainImage);
		centerColumn.addChild(domainLabel);
		container.addChild(centerColumn);
		addChildWithConstraints("Center", container);
		this.loadingPanel = new WidgetContainer(new BoxLayoutManager(2));
		ScrollingLabel loadingLabel = new ScrollingLabel();
		loadingLabel.disableScroll();
		Style loadingStyle = loadingLabel.getStyle();
		loadingStyle.setTransparency((byte) 0);
		loadingStyle.setTextAlignment(4);
		loadingStyle.setPaddingSide(1, getSpacing(2));
		loadingLabel.setIcon(this.loadingImage);
		this.loadingPanel.addChild(loadingLabel);
		this.progressBar = new ProgressBar(0);
		this.progressBar.setScrollVisible(false);
		Style barStyle = this.progressBar.getStyle();
		barStyle.setTransparency((byte) 0);
		barStyle.setPadding(0, 0, 0, 0);
		// Side margins of a third of the width each keep the bar in the middle third.
		int spacer = Platform.getInstance().getWidth() / 3;
		barStyle.setMargin(0, getSpacing(3), spacer, spacer);
		this.loadingPanel.addChild(this.progressBar);
		addChildWithConstraints("South", this.loadingPanel);
		setScrollVisible(false);
		ready = true;
	}

	public final void paint(Widget2 g) {
		// The container draws once for each time ready is set. Later paints draw nothing until
		// onSizeChanged sets ready again, while setProgress repaints just the bar.
		if (ready) {
			ready = false;
			super.paint(g);
		}
	}

	public final void setProgress(int progress) {
		progressBar.setProgress(progress);
		Platform.getInstance().requestRepaint(progressBar);
	}

	public final void attach() {
		super.attach();
		tracker = MainController.getInstance().network.getTracer();
		// onHide uses tracker, so attach must run before it.
		trackerSession = tracker.begin(MainController.VISIT_STAT);
	}

	public final void onHide() {
		tracker.end(trackerSession, "Launcher");
		// The images are dropped once the splash is hidden.
		this.splashImage = null;
		this.domainImage = null;
		this.loadingImage = null;
	}

	public final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
	}

	public final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}

	protected final void onSizeChanged(int w, int h) {
		relayout();
		ready = true;
	}

	/**
	 * Mode 1 is the splash padding, 2 the loading padding and 3 the bar's top margin; any other
	 * mode gives 0.
	 */
	private static int getSpacing(int mode) {
		switch (mode) {
			case 1:
				switch (Platform.getInstance().getSizeClass()) {
					case 0:
					case 10:
						return 11;
					case 20:
						return 12;
					default:
						return 28;
				}
			case 2:
				return 7;
			case 3:
				switch (Platform.getInstance().getSizeClass()) {
					case 0:
					case 10:
						return 23;
					case 20:
						return Platform.getInstance().getCanvas().isLargeScreen() ? 32 : 16;
					default:
						return 76;
				}
			default:
				return 0;
		}
	}

}
