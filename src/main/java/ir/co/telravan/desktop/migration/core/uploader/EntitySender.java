/*
 * Template for uploading one entity to the Atom endpoint. send() chooses between creating,
 * updating or skipping the entity, builds its XML and posts it through the shared AtomHttpHelper.
 * It then checks the status and writes the returned atom id and edit link back onto the entity.
 * Subclasses supply the target URL, a post-send hook and the uploader version. Errors in the
 * sending steps are logged, reported to the MessageSink and end as FAILED, except response-parse
 * errors, which are rethrown as NetworkException.
 */
package ir.co.telravan.desktop.migration.core.uploader;

import ir.co.telravan.BlogContext;
import ir.co.telravan.CodedException;
import ir.co.telravan.NetworkException;
import ir.co.telravan.MigrationException;
import ir.co.telravan.desktop.migration.core.entities.Entity;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.desktop.migration.core.util.messaging.UploadMessage;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.abdera.parser.stax.FOMElement;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public abstract class EntitySender {
	private static final Logger logger = LoggerFactory.getLogger(EntitySender.class);
	protected final BlogContext account;
	protected final AtomHttpHelper httpHelper;
	protected final MessageSink listener;

	public EntitySender(BlogContext account, AtomHttpHelper httpHelper, MessageSink listener) {
		this.account = account;
		this.httpHelper=httpHelper;
		this.listener = listener;
	}
	
	

	/**
	 * The interrupt flag is checked before any work, so a cancelled upload stops with
	 * InterruptedException. An unchanged entity returns IGNORED without a request; success returns
	 * SENT for a create and UPDATED for an update.
	 */
	public EntitySendState send(Entity weblogEntity) throws InterruptedException, NetworkException {
		if (Thread.currentThread().isInterrupted())
			throw new InterruptedException();
		logger.info("Sending entity " + weblogEntity.getClass().getSimpleName() + " internalID : "
				+ weblogEntity.getInternalId() + " atom: " + weblogEntity.getAtomId());
		listener.print(UploadMessage.PREPARING, "");
		EntitySendDecision decision = decide(weblogEntity);
		logger.info(decision.toString());
		if (decision == EntitySendDecision.IGNORE) {
			listener.print(UploadMessage.SEND_IGNORED, "");
			return EntitySendState.IGNORED;
		}
		EntitySendState result = EntitySendState.FAILED;
		HttpResponse resp;
		try {
			Document document = buildDocument(weblogEntity);
			listener.print(UploadMessage.SENDING_REQUEST, "");
			resp = post(weblogEntity, document, decision);
			handleResponse(resp, weblogEntity);
			listener.print(UploadMessage.DONE, "");
			afterSend(weblogEntity);
			logger.info("Sending finished");
			if (decision == EntitySendDecision.SEND)
				result = EntitySendState.SENT;
			else
				result = EntitySendState.UPDATED;
		} catch (MigrationException | NoSuchAlgorithmException | TransformerException
				| ParserConfigurationException e) {
			logger.error(
					"Exception occurred in sending " + weblogEntity + " internal id : " + weblogEntity.getInternalId(),
					e);
			listener.print(UploadMessage.INTERNAL_ERROR, "");
		} catch (IOException e) {
			logger.error("IO exception happened (This issue is being sent to aggregate network error statistics, It is not an error message)", e);
			listener.print(UploadMessage.NETWORK_ERROR, "");
			result = EntitySendState.FAILED;
		} catch (ParseException e) {
			logger.error("Failed to parse network result",e);
			listener.print(UploadMessage.NETWORK_ERROR, "");
			throw new NetworkException(e.getMessage());
		} catch (CodedException e) {
			logger.error("User data error : " + e.getDetail(), e);
			listener.print(UploadMessage.DATA_ERROR, "");
		} catch (Exception e) {
			logger.error("Failed to send a weblogEntity", e);
			result = EntitySendState.FAILED;
			listener.print(UploadMessage.INTERNAL_ERROR, "");
		}
		return result;
	}

	/**
	 * An empty or null atom id means the entity was never uploaded, so it is created. An entity
	 * with an id is updated only when flagged as changed; otherwise it is skipped.
	 */
	protected EntitySendDecision decide(Entity mapped) {
		if (mapped.getAtomId() == null || mapped.getAtomId().equals(""))
			return EntitySendDecision.SEND;
		else if (mapped.isChangedSinceLastUpload())
			return EntitySendDecision.UPDATE;
		else
			return EntitySendDecision.IGNORE;
	}

	protected Document buildDocument(Entity mapped) throws ParserConfigurationException, TransformerException {
		return EntityXmlBuilder.createDocument(mapped, account);
	}

	/**
	 * UPDATE is sent as PUT and SEND as POST; the subclass chooses the URL for each mode.
	 */
	protected HttpResponse post(Entity weblogEntity, Document document, EntitySendDecision decision)
			throws TransformerException, NoSuchAlgorithmException, IOException {
		String url = buildUrl(weblogEntity, decision);
		return httpHelper.sendDocument(document, url,decision== EntitySendDecision.UPDATE);
	}

	/**
	 * The body is read before the switch so it can go into error messages. 200 and 201 update the
	 * entity. 400, 403, 404, 405 and any unlisted code raise MigrationException. 412 is printed as
	 * a data error with the server body and raised as CodedException.
	 */
	protected void handleResponse(HttpResponse resp, Entity weblogEntity)
			throws IOException, MigrationException, CodedException {
		String body = EntityUtils.toString(resp.getEntity());
		int statusCode = resp.getStatusLine().getStatusCode();
		logger.info("Network response -> " + statusCode);
		switch (statusCode) {
		case 200:
		case 201:
			updateEntity(body, weblogEntity);
			break;
		case 400:
		case 403:
		case 404:
		case 405:
			throw new MigrationException(statusCode + " status code returned, server message : " + body);
		case 412:
			listener.print(UploadMessage.DATA_ERROR, body);
			throw new CodedException("412 status code re turned", body);
		default:
			throw new MigrationException(
					"unknown status code returned : " + statusCode + " , server message : " + body);
		}
	}

	/**
	 * Takes the text of the first id child of the returned entry as the atom id and clears the
	 * changed flag, so a later decide() returns IGNORE until the entity changes again. A missing
	 * edit link is only logged, and the previous edit URL is kept.
	 */
	protected void updateEntity(String body, Entity mapped) {
		logger.debug("Updating info");
		FOMElement atomDoc = (FOMElement) AtomHttpHelper.parseAtomDocument(body);
		String atomId = AtomHttpHelper.getChildrenByLocalName(atomDoc, "id").get(0).getText();
		mapped.setChangedSinceLastUpload(false);
		mapped.setAtomId(atomId);
		logger.debug("AtomId : " + atomId);
		mapped.setUploaderVersion(getUploaderVersion());
		mapped.setUploadDate(PersianDate.getIranCalendar());
		String editLink = AtomHttpHelper.findEditLink(atomDoc);
		if (editLink == null) {
			logger.error("Could not find edit url in " + atomDoc.toString());
		} else {
			logger.debug("Atom edit url : " + editLink);
			mapped.setAtomEditUrl(editLink);
		}
		logger.debug("entity metadata updated.");
	}

	protected abstract void afterSend(Entity weblogEntity);

	protected abstract String buildUrl(Entity entity, EntitySendDecision sendMode);

	protected abstract int getUploaderVersion();

	public enum EntitySendDecision {
		IGNORE, SEND, UPDATE;
	}

	public enum EntitySendState {
		SENT, UPDATED, FAILED, IGNORED,TERMINATED
	}
}
