package LorlaTec;

public interface Transformer {
	TreeNode transform(TreeNode node) throws Exception;
}
