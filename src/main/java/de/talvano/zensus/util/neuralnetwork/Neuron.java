/*
 * Holds a neuron's current output and the ordered list of its incoming connections, each pairing
 * an input index with a weight index of the layer; addConnection appends to that list, and
 * setOutput and getOutput carry the computed value. Neuron and Connection are both Serializable,
 * so a neuron is written out together with its wiring.
 */
package de.talvano.zensus.util.neuralnetwork;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One unit of a {@link Layer}: its output, and its connections, each naming a neuron of the
 * previous layer and the layer weight that scales that neuron's output.
 */
public class Neuron implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Neuron index of a connection that takes the constant bias input 1 instead of a neuron of the
	 * previous layer.
	 */
	static final int BIAS = Integer.MAX_VALUE;

	private double output;
	/**
	 * Package-private so code of this package reads the wiring directly; connections keep their
	 * order of addition and duplicates are not checked.
	 */
	final List<Connection> connections = new ArrayList<Connection>();

	public double getOutput() {
		return output;
	}

	public void setOutput(double output) {
		this.output = output;
	}

	/**
	 * @param neuronIndex index of the input neuron in the previous layer, or {@code Integer.MAX_VALUE}
	 *                    for the bias
	 * @param weightIndex index of the weight in this neuron's layer
	 */
	public void addConnection(int neuronIndex, int weightIndex) {
		connections.add(new Connection(neuronIndex, weightIndex));
	}

	static final class Connection implements Serializable {
		private static final long serialVersionUID = 1L;
		final int neuronIndex;
		final int weightIndex;

		Connection(int neuronIndex, int weightIndex) {
			this.neuronIndex = neuronIndex;
			this.weightIndex = weightIndex;
		}
	}
}
