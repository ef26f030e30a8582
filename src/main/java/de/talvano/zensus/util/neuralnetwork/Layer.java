/*
 * Holds one layer of a feed-forward network: its neurons, a weight list that neuron connections
 * point into by index, and a link to the previous layer. calculate reads the previous layer's
 * outputs, so layers must be calculated in order from the input layer. The two backward passes
 * start from this layer's deltas and fill the previous layer's delta array, which the caller hands
 * to the layer below. backpropagate divides each step by the hessian that
 * backpropagateSecondDerivative accumulates, so that pass should run before training steps.
 */
package de.talvano.zensus.util.neuralnetwork;

import SourceFile.ActivationFunction;
import SourceFile.TanhActivation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A layer of a {@link NeuralNetwork}. The input layer has no previous layer and no weights; every
 * other layer holds the weights its neurons' connections point at (several connections may share
 * one weight) and computes its outputs from the previous layer.
 * <p>
 * The activation is the scaled hyperbolic tangent 1.7159 * tanh(2/3 * x) ({@link TanhActivation}),
 * whose outputs reach the training targets -1 and 1. Training is gradient descent where each weight's step is divided by
 * its estimated second derivative (plus a small damping term).
 */
public class Layer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so it is shared by all layers and is not part of the serialized state.
	 */
	private static final ActivationFunction ACTIVATION = new TanhActivation();

	/**
	 * Damping added to the second derivative, so that weights with a tiny curvature do not take huge
	 * steps. With the learning rates of {@link NumberNetworkTrainer}, a damping of 0.02 lets the
	 * fully connected layers overshoot until their outputs saturate.
	 */
	private static final double MU = 0.1;

	final Layer previousLayer;
	private final List<Neuron> neurons = new ArrayList<Neuron>();
	/**
	 * Connection.weightIndex values index this list, so entries must keep their order once neurons
	 * are wired.
	 */
	private List<Weight> weights;

	/**
	 * Creates an input layer.
	 */
	public Layer() {
		this(null);
	}

	public Layer(Layer previousLayer) {
		this.previousLayer = previousLayer;
		if (previousLayer != null) {
			weights = new ArrayList<Weight>();
		}
	}

	public List<Neuron> getNeurons() {
		return neurons;
	}

	public void addNeuron(Neuron neuron) {
		neurons.add(neuron);
	}

	/**
	 * @return the weights of this layer, or {@code null} for the input layer
	 */
	public List<Weight> getWeights() {
		return weights;
	}

	public void setWeights(List<Weight> weights) {
		this.weights = weights;
	}

	public void addWeight(double value) {
		Weight weight = new Weight();
		weight.value = value;
		weights.add(weight);
	}

	/**
	 * Sets each neuron's output from the outputs of the previous layer.
	 */
	public void calculate() {
		for (Neuron neuron : neurons) {
			double sum = 0;
			for (Neuron.Connection c : neuron.connections) {
				// A bias connection contributes its weight times 1.0, e.g. weight 0.5 on input 2
				// plus bias weight -1 gives sum 0.
				sum += weights.get(c.weightIndex).value * inputOf(c);
			}
			neuron.setOutput(ACTIVATION.apply(sum));
		}
	}

	/**
	 * Moves the weights against the error gradient.
	 *
	 * @param outputDeltas         derivative of the error by each neuron output of this layer
	 * @param previousOutputDeltas filled with the derivative of the error by each output of the
	 *                             previous layer
	 * @param learningrate         step size
	 */
	public void backpropagate(double[] outputDeltas, double[] previousOutputDeltas, double learningrate) {
		// Gradients are summed first because a shared weight gets terms from several connections,
		// and because the delta loop must read the weights before any of them change.
		double[] weightGradients = new double[weights.size()];
		for (int i = 0; i < neurons.size(); ++i) {
			Neuron neuron = neurons.get(i);
			// Converts the derivative by the output into the derivative by the weighted sum, using
			// the stored output.
			double sumDelta = outputDeltas[i] * ACTIVATION.derivative(neuron.getOutput());
			for (Neuron.Connection c : neuron.connections) {
				weightGradients[c.weightIndex] += sumDelta * inputOf(c);
				if (c.neuronIndex != Neuron.BIAS) {
					// Accumulated with +=, so the caller must pass an array sized to the previous
					// layer and filled with zeros.
					previousOutputDeltas[c.neuronIndex] += sumDelta * weights.get(c.weightIndex).value;
				}
			}
		}
		for (int j = 0; j < weightGradients.length; ++j) {
			Weight weight = weights.get(j);
			// E.g. hessian 0.4, rate 0.001 and gradient 2 give a step of 0.001 / 0.5 * 2 = 0.004.
			weight.value -= learningrate / (weight.hessian + MU) * weightGradients[j];
		}
	}

	/**
	 * Adds one sample's second derivative of the error by each weight to the weights' hessian.
	 *
	 * @param outputDeltas         second derivative of the error by each neuron output of this layer
	 * @param previousOutputDeltas filled with the second derivative of the error by each output of
	 *                             the previous layer
	 */
	public void backpropagateSecondDerivative(double[] outputDeltas, double[] previousOutputDeltas) {
		for (int i = 0; i < neurons.size(); ++i) {
			Neuron neuron = neurons.get(i);
			double d = ACTIVATION.derivative(neuron.getOutput());
			// The activation derivative is squared and its own second derivative is left out.
			double sumDelta = outputDeltas[i] * d * d;
			for (Neuron.Connection c : neuron.connections) {
				double input = inputOf(c);
				Weight weight = weights.get(c.weightIndex);
				weight.hessian += sumDelta * input * input;
				if (c.neuronIndex != Neuron.BIAS) {
					// Weights are squared here, matching the squared inputs used for the hessian.
					previousOutputDeltas[c.neuronIndex] += sumDelta * weight.value * weight.value;
				}
			}
		}
	}

	private double inputOf(Neuron.Connection c) {
		// previousLayer is null for the input layer, so only layers with a previous layer may call
		// this.
		return c.neuronIndex == Neuron.BIAS ? 1.0 : previousLayer.neurons.get(c.neuronIndex).getOutput();
	}
}
