package ir.co.telravan.desktop.migration.core.util.issues;

import ch.qos.logback.core.AppenderBase;

/**
 * a simple appender which forwards logged events to an issue reporter
 * 
 * 
 */

public class IssueReporterAppender<E> extends AppenderBase<E> {
	private String reporterClassName;
	/**
	 * Made lazily by reflection on the first event, so the class needs an accessible no-argument
	 * constructor.
	 */
	private IssueReporter reporter;
	private IssueFormatter<E> formatter;

	public String getReporterClassName() {
		return reporterClassName;
	}

	public void setReporterClassName(String reporterClassName) {
		this.reporterClassName = reporterClassName;
	}

	public IssueFormatter<E> getFormatter() {
		return formatter;
	}

	public void setFormatter(IssueFormatter<E> formatter) {
		this.formatter = formatter;
	}

	@Override
	protected void append(E event) {
		if (reporter == null) {
			try {
				reporter = (IssueReporter) Class.forName(reporterClassName)
						.newInstance();
			} catch (InstantiationException | IllegalAccessException
					| ClassNotFoundException e) {
				// The event is dropped and the next event tries again.
				addError("Can not create instance of issueReporter", e);
				return;
			}
		}
		// The result is ignored, so a failed report is not retried.
		reporter.report(formatter.getLocation(event),
				formatter.getMessage(event),
				formatter.getTitle(event));
	}

	@Override
	public void start() {
		super.start();
		// A missing class name is only recorded, and the appender still starts.
		if (reporterClassName == null) {
			addError("issueReporter is mandantory for IssueReporterAppender");
		}
		// The default ReportLayout only handles ILoggingEvent. A layout that is not started lays
		// out every event as "", so it gets a pattern and is started here.
		if (formatter == null) {
			ReportLayout layout = new ReportLayout();
			layout.setContext(getContext());
			layout.setPattern("%msg%n%ex");
			layout.start();
			formatter = (IssueFormatter<E>) layout;
		}

	}
}
