package LorlaTec;

/** Op ExecuteDeleteOptionSet (DELETE FROM OptionSetInfo): the option's DeleteOptionValue, with the inputs of OptionSetUpdate. */
public class OptionSetDelete extends OptionSetUpdate {

	@Override
	protected NamedAction getAction() {
		return new DeleteOptionValueHandler();
	}
}
