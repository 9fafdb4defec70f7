package unnamed;

/**
 * 邮件模板类 / Mail template
 * 存储邮件类型、内容等信息 / Store mail type, content, etc.
 */
public final class MailTemplate {
	/** 邮件类型 / Mail type */
	public byte type;
	/** 邮件内容 / Mail content */
	public String text;
	/** 标签 / Label */
	public String label;
	/** 索引 / Index */
	public int index;

	public MailTemplate() {
		// A new template has index -1, null text and null label. Its type stays 0.
		this.index = -1;
		this.label = null;
		this.text = null;
	}
}
