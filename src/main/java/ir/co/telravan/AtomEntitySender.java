package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Entity;
import ir.co.telravan.desktop.migration.core.entities.Link;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.uploader.AtomHttpHelper;
import ir.co.telravan.desktop.migration.core.uploader.EntitySender;
import ir.co.telravan.desktop.migration.core.uploader.EntityXmlBuilder;
import ir.co.telravan.desktop.migration.core.uploader.WeblogSender.AtomApiCollection;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;

/**
 * Sends entities to the target's Atom collections: a new entity goes to the collection of its kind
 * (daily links to their own), an update goes to the entity's edit link.
 */
public class AtomEntitySender extends EntitySender {

	/** Uploader version of the entity last passed to buildUrl. */
	private int uploaderVersion;

	public AtomEntitySender(BlogContext account, AtomHttpHelper httpHelper, MessageSink listener) {
		super(account, httpHelper, listener);
	}

	@Override
	protected String buildUrl(Entity entity, EntitySendDecision sendMode) {
		if (entity instanceof Post)
			uploaderVersion = EntityXmlBuilder.POST_UPLOADER_VERSION;
		else if (entity instanceof Comment)
			uploaderVersion = EntityXmlBuilder.COMMENT_UPLOADER_VERSION;
		else if (entity instanceof Link)
			uploaderVersion = EntityXmlBuilder.LINK_UPLOADER_VERSION;
		else
			uploaderVersion = EntityXmlBuilder.PAGE_UPLOADER_VERSION;

		if (sendMode == EntitySendDecision.UPDATE)
			return entity.getAtomEditUrl();
		AtomApiCollection collection = AtomApiCollection.getCollectionByClass(entity);
		if (entity instanceof Link && ((Link) entity).isDaily())
			collection = AtomApiCollection.DAILY_LINK;
		return account.collectionUrls.get(collection);
	}

	@Override
	protected int getUploaderVersion() {
		return uploaderVersion;
	}

	@Override
	protected void afterSend(Entity entity) {
	}
}
