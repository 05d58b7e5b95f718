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

	/** Type code of the entity last passed to buildUrl, recorded as its uploader version. */
	private int entityKind;

	public AtomEntitySender(BlogContext account, AtomHttpHelper httpHelper, MessageSink listener) {
		super(account, httpHelper, listener);
	}

	@Override
	protected String buildUrl(Entity entity, EntitySendDecision sendMode) {
		if (entity instanceof Post)
			entityKind = EntityXmlBuilder.POST_TYPE_CODE;
		else if (entity instanceof Comment)
			entityKind = EntityXmlBuilder.COMMENT_TYPE_CODE;
		else if (entity instanceof Link)
			entityKind = EntityXmlBuilder.LINK_TYPE_CODE;
		else
			entityKind = EntityXmlBuilder.PAGE_TYPE_CODE;

		if (sendMode == EntitySendDecision.UPDATE)
			return entity.getAtomEditUrl();
		AtomApiCollection collection = AtomApiCollection.getCollectionByClass(entity);
		if (entity instanceof Link && ((Link) entity).isDaily())
			collection = AtomApiCollection.DAILY_LINK;
		return account.collectionUrls.get(collection);
	}

	@Override
	protected int getEntityKind() {
		return entityKind;
	}

	@Override
	protected void afterSend(Entity entity) {
	}
}
